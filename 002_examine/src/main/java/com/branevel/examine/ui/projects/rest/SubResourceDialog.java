/*
 * Presents a modal form for defining a child of an existing REST resource. It shows the parent's
 * full URL read-only, asks for a name and a sub-resource URI, and offers a selector of HTTP
 * methods. The constructor stores the parent before building the layout, because the parent-URL
 * row reads it. Pressing OK checks both text fields. Only when neither is empty does it build a
 * resource from the field values with the parent attached, pass it to fireResourceCreatedEvt and
 * close. fireResourceCreatedEvt is protected, so a caller can override it to save the resource and
 * fire its own event instead of the default one.
 */
package com.branevel.examine.ui.projects.rest;

import com.branevel.examine.ExamineApp;
import com.branevel.examine.domain.i18n.I18nHelper;
import com.branevel.examine.domain.rest.HttpMethod;
import com.branevel.examine.domain.rest.RestResource;
import com.branevel.examine.domain.rest.RestResourceBuilder;
import com.branevel.examine.ui.projects.events.rest.RestResourceCreatedEvent;
import com.branevel.examine.ui.utils.OkCancelButtons;
import com.branevel.examine.ui.utils.dialogs.BaseDialog;
import com.vaadin.terminal.UserError;
import com.vaadin.ui.Alignment;
import com.vaadin.ui.HorizontalLayout;
import com.vaadin.ui.Label;
import com.vaadin.ui.NativeSelect;
import com.vaadin.ui.TextField;
import com.vaadin.ui.VerticalLayout;

import java.util.Arrays;

import org.apache.commons.lang.StringUtils;

/**
 * A dialog for creating a sub resource.
 *
 */
public class SubResourceDialog
    extends BaseDialog
{
    //------------------------------------------------------------------------
    // Constants
    //------------------------------------------------------------------------

    public static final String TITLE = I18nHelper.str("create.new.sub.resource");
    public static final String LBL_NAME = "Name";
    public static final String LBL_PAREN_RES = I18nHelper.str("parent.resource.uri");
    public static final String LBL_SUB_RES_URI = I18nHelper.str("sub.resource.uri");
    public static final String LBL_HTTP_MTD = I18nHelper.str("http.method");

    /**
     * Error texts that validateFields attaches to the name and URI fields when they are empty.
     */
    public static final String ERR_NAME_REQD = I18nHelper.str("name.is.required");
    public static final String ERR_RES_URI_REQD = I18nHelper.str("resource.uri.is.required");

    //------------------------------------------------------------------------
    // Fields
    //------------------------------------------------------------------------

    private NativeSelect cboMtds;
    /**
     * Holds the URI typed for the new sub-resource; read back through getResourceUri.
     */
    private TextField tfResUri;
    /**
     * Resource the new one is created under. It must be set before initUI runs, since
     * getParentResourceUriInfo dereferences it; a null parent fails while the dialog is being
     * built.
     */
    private RestResource parentRes;
    private TextField tfResName;

    //------------------------------------------------------------------------
    // Constructors
    //------------------------------------------------------------------------

    public SubResourceDialog(RestResource parentResource)
    {
        // The parent is stored before initUI because building the parent-URL row reads it.
        super(TITLE);
        this.parentRes = parentResource;
        initUI();
        setModal(true);
        center();
        // Focus can only be set here, after initUI has created tfResName.
        tfResName.focus();
    }

    //------------------------------------------------------------------------
    // Private Methods
    //------------------------------------------------------------------------

    private void initUI()
    {
        // Rows are stacked top to bottom: parent URL, name, sub-resource URI, HTTP method, then
        // the OK/Cancel buttons.
        setWidth("425px");
        setHeight("300px");
        VerticalLayout vl = new VerticalLayout();
        vl.setSpacing(true);
        vl.setMargin(true);
        vl.addComponent(getParentResourceUriInfo());
        vl.addComponent(getResourceNameFields());
        vl.addComponent(getSubResourceUriFields());
        vl.addComponent(getMethodsFields());
        vl.addComponent(getButtons());
        setContent(vl);
    }

    /**
     * Builds the labelled name field and keeps it in tfResName; the required flag only marks the
     * field, while validateFields does the actual check.
     */
    private HorizontalLayout getResourceNameFields()
    {
        HorizontalLayout hl = new HorizontalLayout();
        hl.setSpacing(true);

        Label lblUrl = new Label(LBL_NAME);
        lblUrl.setWidth("100px");
        hl.addComponent(lblUrl);

        tfResName = new TextField();
        tfResName.setWidth("200px");
        tfResName.setRequired(true);
        hl.addComponent(tfResName);

        return hl;
    }

    /**
     * Shows the parent's absolute URL, built from its base URL and current URI.
     */
    private HorizontalLayout getParentResourceUriInfo()
    {
        HorizontalLayout hl = new HorizontalLayout();
        hl.setSpacing(true);

        Label lblUrl = new Label(LBL_PAREN_RES);
        lblUrl.setWidth("100px");
        hl.addComponent(lblUrl);

        TextField tfParentResUri = new TextField();
        tfParentResUri.setWidth("250px");
        // Disabled, so the parent URL is shown but cannot be edited; its value is never read back.
        tfParentResUri.setEnabled(false);

        String baseUrl = parentRes.getBaseUrl();
        String parentResUri = parentRes.getCurrentUri();
        String parentUrl = baseUrl + ((baseUrl.endsWith("/") || parentResUri.startsWith("/")) ? "" : "/") + parentResUri;

        tfParentResUri.setValue(parentUrl);
        hl.addComponent(tfParentResUri);

        return hl;
    }

    private HorizontalLayout getSubResourceUriFields()
    {
        HorizontalLayout hl = new HorizontalLayout();
        hl.setSpacing(true);

        Label lblUrl = new Label(LBL_SUB_RES_URI);
        lblUrl.setWidth("100px");
        hl.addComponent(lblUrl);

        tfResUri = new TextField();
        tfResUri.setWidth("250px");
        tfResUri.setRequired(true);
        // Starts as an empty string, which validateFields reports as missing until the user types
        // something.
        tfResUri.setValue("");
        hl.addComponent(tfResUri);

        return hl;
    }

    private HorizontalLayout getMethodsFields()
    {
        HorizontalLayout hl = new HorizontalLayout();
        hl.setSpacing(true);

        Label lblUrl = new Label(LBL_HTTP_MTD);
        lblUrl.setWidth("100px");
        hl.addComponent(lblUrl);

        // Every HttpMethod constant is offered in declaration order. With GET preselected and null
        // selection turned off, the selector holds a method from the start.
        HttpMethod[] methods = HttpMethod.values();
        cboMtds = new NativeSelect("", Arrays.asList(methods));
        cboMtds.setNullSelectionAllowed(false);
        cboMtds.setWidth("125px");
        cboMtds.setValue(HttpMethod.GET);
        hl.addComponent(cboMtds);

        hl.setComponentAlignment(lblUrl, Alignment.BOTTOM_CENTER);

        return hl;
    }

    /**
     * OK creates the resource only when validation passes and otherwise leaves the dialog open
     * with the field errors shown; Cancel just closes it.
     */
    private HorizontalLayout getButtons()
    {
        return new OkCancelButtons()
        {
            @Override
            protected void ok()
            {
                // validateFields returns true when there is an error, hence the negation.
                boolean hasErr = validateFields();
                if (!hasErr)
                {
                    createSubResource();
                    close();
                }
            }

            @Override
            protected void cancel()
            {
                close();
            }
        };
    }

    /**
     * Checks both fields every time instead of stopping at the first failure, so both errors can
     * show at once. An error set on an earlier attempt is cleared once its field is filled. For
     * example, name "orders" with URI "" clears the name error, sets the URI error and returns
     * true.
     */
    private boolean validateFields()
    {
        boolean hasErr = false;

        // StringUtils.isEmpty treats null and "" as empty, but a value made only of spaces counts
        // as filled.
        if (StringUtils.isEmpty(getResourceName()))
        {
            tfResName.setComponentError(new UserError(ERR_NAME_REQD));
            hasErr = true;
        }
        else
        {
            tfResName.setComponentError(null);
        }
        if (StringUtils.isEmpty(getResourceUri()))
        {
            tfResUri.setComponentError(new UserError(ERR_RES_URI_REQD));
            hasErr = true;
        }
        else
        {
            tfResUri.setComponentError(null);
        }

        return hasErr;
    }

    /**
     * Builds the resource from the current field values with this dialog's parent, then hands it
     * to fireResourceCreatedEvt; nothing is saved here.
     */
    protected void createSubResource()
    {
        RestResource subRes = new RestResourceBuilder().
            buildResource(getResourceName(), null, getResourceUri(), getHttpMethod(), parentRes);
        fireResourceCreatedEvt(subRes);
    }

    /**
     * Default hook fires a creation event with no tree item through the application's event
     * router; subclasses override it to save the resource and supply the tree node.
     */
    protected void fireResourceCreatedEvt(RestResource subRes)
    {
        RestResourceCreatedEvent evt = new RestResourceCreatedEvent(subRes, null);
        ExamineApp.get().getEventRouter().fire(evt);
    }

    //------------------------------------------------------------------------
    // Public Methods
    //------------------------------------------------------------------------

    public String getResourceName()
    {
        // The text field's value is cast to String for the caller.
        return (String)tfResName.getValue();
    }

    public String getResourceUri()
    {
        return (String)tfResUri.getValue();
    }

    public HttpMethod getHttpMethod()
    {
        // The cast holds because the selector's only options are HttpMethod constants.
        return (HttpMethod)cboMtds.getValue();
    }
}
