/*
 * Edits the request part of a REST resource in a vertical split. The top holds tabs for the raw
 * body and for form fields, and the bottom holds a RequestConfigTabSheet for headers, auth, SSL
 * and attachments. display pushes a resource into all of these and update reads them back into the
 * resource's request. On construction the view subscribes itself to the application event router,
 * and it reacts to ContentTypeChangedEvent by enabling the form tab and the attachments tab only
 * for the content types that use them.
 */
package com.branevel.examine.ui.projects.rest.config.message;

import com.branevel.examine.ExamineApp;
import com.branevel.examine.domain.events.EventSubscriber;
import com.branevel.examine.domain.i18n.I18nHelper;
import com.branevel.examine.domain.rest.RestRequest;
import com.branevel.examine.domain.rest.RestResource;
import com.branevel.examine.ui.projects.events.rest.ContentTypeChangedEvent;
import com.branevel.examine.ui.projects.rest.config.MediaTypes;
import com.vaadin.ui.Component;
import com.vaadin.ui.TabSheet;
import com.vaadin.ui.VerticalSplitPanel;

import java.util.Map;

import javax.ws.rs.core.MediaType;

import org.apache.commons.lang.StringUtils;

public class RequestView extends VerticalSplitPanel {

    public static final String TITLE = I18nHelper.str("request.configuration");

    public static final String TAB_FORM = I18nHelper.str("form.data");

    public static final String TAB_MSG_BODY = I18nHelper.str("message.body");

    TabSheet tabs;

    MessageBodyComponent msgBodyComp;

    RequestConfigTabSheet requestCfgTab;

    private FormComponent formTab;

    public RequestView() {
        initUI();
        registerListeners();
    }

    private void initUI() {
        setSizeFull();
        // The body and form tabs on top get 60 percent of the height, and the config tabs get the
        // rest.
        setSplitPosition(60, UNITS_PERCENTAGE);
        setStyleName("small");

        addTopComponent();
        addBottomComponent();
    }

    private void addBottomComponent() {
        setSecondComponent(getConfigView());
    }

    private void addTopComponent() {
        tabs = new TabSheet();
        tabs.setSizeFull();
        tabs.setStyleName("minimal");
        tabs.addTab(getBodyComp(), TAB_MSG_BODY);
        tabs.addTab(getFormTabComp(), TAB_FORM);
        setFirstComponent(tabs);
    }

    /**
     * Registration comes after initUI, so the event handler never sees a null tabs or
     * requestCfgTab field.
     */
    private void registerListeners() {
        ExamineApp.get().getEventRouter().addSubscriber(this);
    }

    protected Component getConfigView() {
        if (requestCfgTab == null) {
            requestCfgTab = new RequestConfigTabSheet();
        }
        return requestCfgTab;
    }

    private MessageBodyComponent getBodyComp() {
        if (msgBodyComp == null) {
            msgBodyComp = new MessageBodyComponent();
        }
        return msgBodyComp;
    }

    private FormComponent getFormTabComp() {
        if (formTab == null) {
            formTab = new FormComponent();
            formTab.setEnabled(false);

        }
        return formTab;
    }

    /**
     * requestCfgTab is created during construction, so it needs no null check here. The body and
     * form are filled before the config tabs.
     */
    public void display(RestResource res) {
        displayRequestDetails(res);
        requestCfgTab.display(res);
    }

    private void displayRequestDetails(RestResource res) {
        RestRequest request = res.getRequest();
        if (request != null) {
            getBodyComp().setContent(request.getBody());
            String contentType = res.getContentType();
            // The form always shows this resource's own values, since update writes them back.
            // Exact string match: only form types enable it.
            Map<String, String> formValues = request.getFormParamValues();
            getFormTabComp().addFormValues(formValues);
            getFormTabComp().setEnabled(false);
            if (StringUtils.isNotEmpty(contentType) &&
                    (contentType.equals(MediaType.APPLICATION_FORM_URLENCODED) ||
                            contentType.equals(MediaType.MULTIPART_FORM_DATA))) {
                getFormTabComp().setEnabled(true);
            }
        }
    }

    /**
     * The resource must have a request, whereas display skips a null one. The form map is cleared
     * and refilled in place, so rows deleted in the form also disappear from the request.
     */
    public void update(RestResource resource) {
        RestRequest request = resource.getRequest();
        request.setBody(getBodyComp().getContent());
        Map<String, String> formParams = request.getFormParamValues();
        formParams.clear();
        formParams.putAll(getFormTabComp().getFormValues());
        requestCfgTab.update(resource);
    }

    /**
     * Unlike display, this also switches to the form tab when it enables it. multipart/form-data
     * enables both the form and the attachments tab, application/x-www-form-urlencoded enables
     * only the form, MediaTypes.MULTIPART_MIXED_TYPE enables only the attachments, and any other
     * type disables both.
     */
    @EventSubscriber(ContentTypeChangedEvent.class)
    public void handleContentTypeChanged(ContentTypeChangedEvent evt) {
        String contentType = evt.getContentType();
        if (contentType.equals(MediaType.APPLICATION_FORM_URLENCODED) ||
                contentType.equals(MediaType.MULTIPART_FORM_DATA)) {
            getFormTabComp().setEnabled(true);
            tabs.setSelectedTab(getFormTabComp());
        } else {
            getFormTabComp().setEnabled(false);
        }
        if (contentType.equals(MediaType.MULTIPART_FORM_DATA) || contentType.equals(MediaTypes.MULTIPART_MIXED_TYPE.toString())) {
            requestCfgTab.enableAttachmentsTab(true);
        } else {
            requestCfgTab.enableAttachmentsTab(false);
        }
    }

}
