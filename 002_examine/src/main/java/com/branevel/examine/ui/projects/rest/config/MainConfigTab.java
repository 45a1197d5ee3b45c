/*
 * Builds a form of stacked label-and-field rows for one REST resource: base URL, a read-only
 * inherited path, resource URI with a button for path parameter values, HTTP method, content type
 * with add and delete buttons, and the Accept header. display copies a resource's fields into the
 * controls and remembers that resource; update writes the control values back into a given
 * resource. Path parameter values confirmed in the dialog are held in pathParams between those two
 * calls, and display resets them so values entered for one resource are not written onto the next.
 * Adding and deleting content types is delegated to ContentTypesCombo.
 */
package com.branevel.examine.ui.projects.rest.config;

import com.branevel.examine.ExamineApp;
import com.branevel.examine.domain.i18n.I18nHelper;
import com.branevel.examine.domain.rest.HttpMethod;
import com.branevel.examine.domain.rest.ResourceUriBuilder;
import com.branevel.examine.domain.rest.ResourceUtils;
import com.branevel.examine.domain.rest.RestResource;
import com.branevel.examine.ui.projects.rest.IResourceDisplayer;
import com.branevel.examine.ui.projects.rest.IResourceUpdater;
import com.branevel.examine.ui.utils.LinkButton;
import com.branevel.examine.ui.utils.dialogs.InputDialog;
import com.vaadin.data.Property;
import com.vaadin.ui.Alignment;
import com.vaadin.ui.Button;
import com.vaadin.ui.Component;
import com.vaadin.ui.HorizontalLayout;
import com.vaadin.ui.Label;
import com.vaadin.ui.NativeSelect;
import com.vaadin.ui.TextField;
import com.vaadin.ui.VerticalLayout;

import java.net.URI;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;

import org.apache.commons.collections.CollectionUtils;
import org.vaadin.dialogs.ConfirmDialog;

/**
 * UI for configuring currently selected RESTful resource
 *
 */
@SuppressWarnings({"serial", "unchecked"})
public class MainConfigTab extends VerticalLayout implements IResourceDisplayer, IResourceUpdater {
    // Style added to every field label created by getLabel.
    public static final String STYLE_NAME = "resource-details-label";

    private static final String ICON_ADD = "/icons/add.gif";
    private static final String ICON_DEL = "/icons/delete.gif";

    /** Labels */
    public static final String LBL_BASE_URL = I18nHelper.str("base.url");
    // These captions are computed once, when the class is initialised, and shared by all
    // instances.
    public static final String LBL_RES_URI = I18nHelper.str("resource.uri");
    public static final String LBL_RES_PARAMS = I18nHelper.str("resource.parameters");
    public static final String LBL_HTTP_MTD = I18nHelper.str("http.method");
    public static final String LBL_CONTENT_TYPE = I18nHelper.str("content.type1");
    public static final String LBL_ACCEPT = I18nHelper.str("accept");
    public static final String LBL_ADD_TYPE = I18nHelper.str("add.new.content.type");

    /** Label for display of inherited path for the resource */
    public static final String LBL_EMPTY_INHERITED_PATH = I18nHelper.str("none");

    /** Button controls */
    private Button btnAddType;
    private Button btnDelType;

    /** Width of the field labels */
    public static final String LBL_WIDTH = "125px";

    /** Input components */
    private TextField tfBaseUrl;
    private TextField tfResUri;
    private TextField tfAccept;
    // Its items are the HttpMethod constants, which is why update casts the selected value to
    // HttpMethod.
    private NativeSelect cboMethod;
    private Button btnResParams;
    // Created through getContentTypesCombo while initUI runs.
    private ContentTypesCombo cboContentType;

    // Set by display; the params dialog falls back to this resource's parameter values when
    // pathParams holds none.
    private RestResource currentResource;

    // Values from the last OK in the params dialog; null until then and after each display. When
    // non-empty, update replaces the resource's parameter values with them and the dialog shows
    // them instead of the resource's own.
    private Map<String, String> pathParams;

    // Shows the parent resource's URI, or LBL_EMPTY_INHERITED_PATH when there is none.
    private Label lblInheritedPath;

    /**
     * Constructor
     */
    public MainConfigTab() {
        // initUI must run first, because display and update use the fields it creates.
        initUI();

        setSpacing(true);
        setMargin(true);
        setHeight("40%");
    }

    /**
     * Initialise the UI
     */
    private void initUI() {
        // The call order sets the top-to-bottom order of the rows.
        addBaseUrlFields();
        addInheritedPathField();
        addResourceUriFields();
        addHTTPMethodFields();
        addContentTypeFields();
        addAcceptFields();
    }

    /**
     * Add the base url fields
     */
    private void addBaseUrlFields() {
        HorizontalLayout hlUrl = new HorizontalLayout();
        hlUrl.setSpacing(true);
        hlUrl.addComponent(getLabel(LBL_BASE_URL));
        tfBaseUrl = new TextField();
        tfBaseUrl.setWidth("500px");
        hlUrl.addComponent(tfBaseUrl);
        addComponent(hlUrl);
    }

    /**
     * Add inherited path
     */
    private void addInheritedPathField() {
        HorizontalLayout hl = new HorizontalLayout();
        hl.setSpacing(true);
        hl.addComponent(getLabel(I18nHelper.str("inherited.path")));
        lblInheritedPath = new Label();
        lblInheritedPath.setWidth("100%");
        hl.addComponent(lblInheritedPath);
        addComponent(hl);
    }

    /**
     * Add Resource URI fields
     */
    private void addResourceUriFields() {
        HorizontalLayout hl = new HorizontalLayout();
        hl.setSpacing(true);
        hl.addComponent(getLabel(LBL_RES_URI));
        tfResUri = new TextField();
        tfResUri.setWidth("300px");
        // Immediate mode sends edits to the server as they happen, so the listener can re-enable
        // or disable the parameters button straight away.
        tfResUri.setImmediate(true);
        tfResUri.addListener (new Property.ValueChangeListener() {
            public void valueChange(Property.ValueChangeEvent event) {
                handleResourceUriChange();
            }
        });
        hl.addComponent(tfResUri);
        // Opens the dialog for entering values of the URI's path parameters; its enabled state is
        // kept by handleResourceUriChange and updateResourceParamsButton.
        btnResParams = new Button(LBL_RES_PARAMS, new Button.ClickListener() {
            public void buttonClick(Button.ClickEvent event) {
                showResourceParamsDialog();
            }
        });
        btnResParams.setStyleName("small");
        hl.addComponent(btnResParams);
        hl.setComponentAlignment(btnResParams, Alignment.BOTTOM_CENTER);
        addComponent(hl);
    }

    /**
     * Add the HTTP method fields
     */
    private void addHTTPMethodFields() {
        HorizontalLayout hl = new HorizontalLayout();
        hl.setSpacing(true);
        Label lbl = getLabel(LBL_HTTP_MTD);
        hl.addComponent(lbl);
        // Lists every HttpMethod constant; null selection is turned off so no empty entry is
        // offered.
        cboMethod = new NativeSelect("", Arrays.asList(HttpMethod.values()));
        cboMethod.setNullSelectionAllowed(false);
        cboMethod.setWidth("100px");
        hl.addComponent(cboMethod);
        hl.setComponentAlignment(lbl, Alignment.BOTTOM_CENTER);
        addComponent(hl);
    }

    /**
     * Add the content type fields
     */
    private void addContentTypeFields() {
        HorizontalLayout hl = new HorizontalLayout();
        hl.setSpacing(true);
        hl.addComponent(getLabel(LBL_CONTENT_TYPE));
        // cboContentType is still null at this point, so the getter creates a new combo.
        cboContentType = getContentTypesCombo();
        // Icon-only buttons; add opens an input dialog and delete asks for confirmation first.
        btnAddType = new LinkButton("", ICON_ADD, new Button.ClickListener() {
            public void buttonClick(Button.ClickEvent event) {
                MainConfigTab.this.addNewType();
            }
        });
        btnDelType = new LinkButton("", ICON_DEL, new Button.ClickListener() {
            public void buttonClick(Button.ClickEvent event) {
                MainConfigTab.this.deleteType();
            }
        });
        hl.addComponent(cboContentType);
        hl.addComponent(btnAddType);
        hl.addComponent(btnDelType);
        // Centres the combo and both buttons vertically within the row.
        Iterator<Component> iter = hl.getComponentIterator();
        while (iter.hasNext()) {
            Component comp = iter.next();
            hl.setComponentAlignment(comp, Alignment.MIDDLE_CENTER);
        }
        addComponent(hl);
    }

    /**
     * Add the accept header fields
     */
    private void addAcceptFields() {
        HorizontalLayout hl = new HorizontalLayout();
        hl.setSpacing(true);
        Label lbl = getLabel(LBL_ACCEPT);
        hl.addComponent(lbl);
        tfAccept = new TextField("", "*/*");
        tfAccept.setWidth("125px");
        hl.addComponent(tfAccept);
        hl.setComponentAlignment(lbl, Alignment.BOTTOM_CENTER);
        addComponent(hl);
    }

    /**
     * Creates a label
     *
     * @param caption caption for the label
     * @return returns the label
     */
    private Label getLabel(String caption) {
        Label lbl = new Label(caption);
        lbl.setWidth(LBL_WIDTH);
        lbl.addStyleName(STYLE_NAME);
        return lbl;
    }

    /**
     * Add a new content type
     */
    private void addNewType() {
        // show dialog
        final InputDialog dlg = new InputDialog(LBL_ADD_TYPE);
        // The combo validates the typed text through MediaTypes, then either adds it or shows the
        // error message, and selects it in both cases; the dialog is closed whatever the outcome.
        dlg.getOkButton().addListener(new Button.ClickListener() {
            public void buttonClick(Button.ClickEvent event) {
                cboContentType.addType(dlg.getValue());
                dlg.closeDialog();
            }
        });

        // open dialog
        ExamineApp.get().getMainWindow().addWindow(dlg);
    }

    /**
     * Delete the current content type
     */
    private void deleteType() {
        // Captured as a final local so the confirm callback deletes the type that was selected
        // when the button was clicked.
        final String type = (String)cboContentType.getValue();
        String prompt = I18nHelper.str("delete.content.type.0", type);
        ConfirmDialog.show(ExamineApp.get().getMainWindow(), prompt, new ConfirmDialog.Listener() {
            public void onClose(ConfirmDialog dlg) {
                if (dlg.isConfirmed()) {
                    cboContentType.deleteType(type);
                }
            }
        });
    }

    /**
     * Handle changes to the resource uri field
     */
    private void handleResourceUriChange() {
        String res = (String)tfResUri.getValue();
        // Each match is a path parameter pattern of the kind the params dialog lists; the button
        // is enabled only when there is at least one.
        Collection<ResourceUtils.MatcherInfo> matches = ResourceUtils.getParams(res);
        // The button is enabled only while the URI contains path parameters.
        btnResParams.setEnabled(CollectionUtils.isNotEmpty(matches));
    }

    /**
     * Show the resource params dialog
     */
    private void showResourceParamsDialog() {
        String resUri = (String)tfResUri.getValue();
        ResourceParamsDialog dlg = new ResourceParamsDialog(resUri) {
            @Override
            protected Map<String, String> getInitialValues() {
                // Values confirmed earlier in the dialog but not yet saved win over the resource's
                // stored values; an empty map counts as none.
                return (pathParams != null && !pathParams.isEmpty())
                        ? pathParams
                        : currentResource.getParamValues();
            }

            @Override
            protected void handleOk() {
                // Reads the dialog's table, reachable because this class shares its package; the
                // values stay here until update copies them into a resource, and super.handleOk
                // closes the dialog.
                pathParams = paramsTable.getProperties();
                super.handleOk();
            }
        };
        // The dialog makes itself modal and centres itself in its constructor.
        ExamineApp.get().getMainWindow().addWindow(dlg);
    }

    /**
     * Retrieve the combo box listing the content types
     * @return the combo box listing the content types
     */
    private ContentTypesCombo getContentTypesCombo() {
        // Lazily creates the combo so every caller gets the same instance.
        if (cboContentType == null) {
            cboContentType = new ContentTypesCombo();
        }
        return cboContentType;
    }

    /**
     * @see com.branevel.examine.ui.projects.rest.IResourceDisplayer#display(RestResource)
     */
    @Override
    public void display (RestResource res) {
        // Kept for the params dialog, which reads its parameter values.
        currentResource = res;

        String baseUrl = res.getBaseUrl();
        String currentUri = res.getCurrentUri();
        HttpMethod method = res.getMethod();
        String contentType = res.getContentType();
        String acceptType = res.getAcceptType();

        // A null URI from the builder means no inherited path, shown as LBL_EMPTY_INHERITED_PATH.
        URI parentResUri = new ResourceUriBuilder().buildURI(res.getParentResource());
        String inheritedPath = "";
        if (parentResUri != null) {
            inheritedPath = parentResUri.toString();
            lblInheritedPath.setValue(inheritedPath);
        }
        else {
            lblInheritedPath.setValue(LBL_EMPTY_INHERITED_PATH);
        }

        tfBaseUrl.setValue(baseUrl);
        // The base URL stays visible for every resource but can only be edited on a root resource.
        tfBaseUrl.setEnabled(res.isRootResource());

        tfResUri.setValue(currentUri);
        // Dropping dialog values here keeps update and the params dialog from applying values
        // entered for the previously displayed resource.
        pathParams = null;
        // Applies the same rule as handleResourceUriChange: enabled only if the new URI has path
        // parameters.
        updateResourceParamsButton(currentUri);

        cboMethod.setValue(method);

        cboContentType.setValue(contentType);

        tfAccept.setValue(acceptType);
    }

    /**
     *
     * @param currentUri URI path for the service
     */
    private void updateResourceParamsButton(String currentUri) {
        Collection<ResourceUtils.MatcherInfo> matches = ResourceUtils.getParams(currentUri);
        btnResParams.setEnabled(!matches.isEmpty());
    }

    /**
     * @see com.branevel.examine.ui.projects.rest.IResourceUpdater#update(RestResource)
     */
    @Override
    public void update(RestResource resource) {
        // Writes into the resource passed in, which need not be the one last displayed.
        resource.setBaseUrl((String)tfBaseUrl.getValue());
        resource.setCurrentUri((String)tfResUri.getValue());
        // Parameter values are replaced only after a dialog OK with at least one entry; the
        // resource's existing entries are then cleared and the dialog's entries put in their
        // place, otherwise they are left untouched.
        if (pathParams != null && !pathParams.isEmpty()) {
            Map<String, String> paramVals = resource.getParamValues();
            paramVals.clear();
            paramVals.putAll(pathParams);
        }
        // The cast matches the HttpMethod items loaded into the select.
        resource.setMethod((HttpMethod)cboMethod.getValue());
        resource.setContentType((String)cboContentType.getValue());
        resource.setAcceptType((String)tfAccept.getValue());
    }
}
