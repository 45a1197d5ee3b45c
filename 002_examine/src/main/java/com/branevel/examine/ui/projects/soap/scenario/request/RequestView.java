/*
 * Ties a SOAP scenario's request to the controls. display fills the endpoint select, keeping only
 * endpoints whose prefix fits the request protocol, and loads the envelope into the XML viewer.
 * update copies the edited envelope and selected endpoint back into a request. The add, edit and
 * delete handlers change both the select and currentScenario's endpoint collection, then save the
 * scenario. The run button only fires an ExecuteScenarioEvent and leaves running to its listeners.
 */
package com.branevel.examine.ui.projects.soap.scenario.request;

import com.branevel.examine.ExamineApp;
import com.branevel.examine.config.ConfigUtil;
import com.branevel.examine.domain.i18n.I18nHelper;
import com.branevel.examine.domain.soap.Protocol;
import com.branevel.examine.domain.soap.request.SoapRequest;
import com.branevel.examine.domain.soap.scenario.SoapScenario;
import com.branevel.examine.domain.soap.scenario.SoapScenarioService;
import com.branevel.examine.ui.projects.events.ExecuteScenarioEvent;
import com.branevel.examine.ui.tools.xml.IXmlViewer;
import com.branevel.examine.ui.tools.xml.XmlViewerTabsComponent;
import com.branevel.examine.ui.utils.LinkButton;
import com.branevel.examine.ui.utils.ResourceUtils;
import com.branevel.examine.ui.utils.dialogs.InputDialog;
import com.vaadin.ui.Alignment;
import com.vaadin.ui.Button;
import com.vaadin.ui.HorizontalLayout;
import com.vaadin.ui.Label;
import com.vaadin.ui.VerticalLayout;

import java.util.Collection;

import org.apache.commons.lang.StringUtils;
import org.vaadin.dialogs.ConfirmDialog;

/**
 * Request panel with a run button, an endpoint selector with add/edit/delete buttons, and an XML
 * viewer for the SOAP envelope. Endpoint changes go into currentScenario and are saved through
 * SoapScenarioService at once, so display must have been given a scenario first. currentScenario
 * stays the displayed instance, the one the scenario's Save writes.
 */
public class RequestView extends VerticalLayout {
    
    /**
     * Resource paths handed to ResourceUtils.getIcon for the run button and the three endpoint
     * buttons.
     */
    public static final String ICON_RUN      = "/icons/run.gif";
    public static final String ICON_ADD_EPR  = "/icons/add.gif";
    public static final String ICON_DEL_EPR  = "/icons/delete.gif";
    public static final String ICON_EDIT_EPR = "/icons/edit-field.png";
    
    private Button btnRun;
    private final String STYLE_LBL_REQ_SOAP_ENV = "request-editor-label-soap-env";
    // i18n
    private static final String LBL_SOAP_ENV = I18nHelper.str("soap.envelope");
    private static final String LBL_ENDPOINT = I18nHelper.str("endpoint1" );
    
    private XmlViewerTabsComponent xmlViewer;
    private EndpointSelect selEndpoints;
    /**
     * Set by display and null until then, or after display(null); the endpoint handlers change and
     * save this instance.
     */
    private SoapScenario currentScenario;
    
    public RequestView() {
        init();
    }
    
    /**
     * Adds the options row, then the envelope label, then the viewer, so the viewer is last and
     * can take the spare height. The constructor already calls this, so each further call adds
     * another set of controls.
     */
    public void init() {
        setSizeFull();
        // Soap request options.
        setupRequestOptions();
        // Add Label "SOAP Envelope"
        Label lblEnv = new Label(LBL_SOAP_ENV);
        lblEnv.setStyleName(STYLE_LBL_REQ_SOAP_ENV);
        addComponent(lblEnv);
        // Add XML Viewer using the request-specific tree view.
        xmlViewer = new XmlViewerTabsComponent()  {
            @Override
            protected IXmlViewer getTreeXmlView() {
                return new RequestXmlTreeViewerWithToolBar();
            }
        };
        addComponent(xmlViewer);
        // With setSizeFull above, the viewer gets all height left after the options row and the
        // label.
        setExpandRatio(xmlViewer, 1.0f);
    }
    
    private void setupRequestOptions() {
        HorizontalLayout hl = new HorizontalLayout();
        hl.setSpacing(true);
        hl.setWidth("100%");
        // The event has no payload, so listeners must find the scenario to run on their own.
        btnRun = new LinkButton("", ResourceUtils.getIcon(ICON_RUN),
                new Button.ClickListener() {
                    public void buttonClick(Button.ClickEvent event) {
                        ExamineApp.get().getEventRouter().fire(new ExecuteScenarioEvent());
                    }
                }
        );
        hl.addComponent(btnRun);
        hl.setComponentAlignment(btnRun, Alignment.MIDDLE_CENTER);
        Label lblEPR = new Label(LBL_ENDPOINT);
        hl.addComponent(lblEPR);
        selEndpoints = new EndpointSelect();
        hl.addComponent(selEndpoints);
        // The select stretches over the free width while the label and icon buttons keep their
        // natural size.
        hl.setExpandRatio(selEndpoints, 1.0f);
        LinkButton btnAddEpr = new LinkButton("", ResourceUtils.getIcon(ICON_ADD_EPR),
                new Button.ClickListener() {
                    public void buttonClick(Button.ClickEvent event) {
                        addNewEndpoint();
                    }
                });
        LinkButton btnEditEpr = new LinkButton("", ResourceUtils.getIcon(ICON_EDIT_EPR),
                new Button.ClickListener() {
                    public void buttonClick(Button.ClickEvent event) {
                        editSelectedEndpoint();
                    }
                });
        LinkButton btnDelEpr = new LinkButton("", ResourceUtils.getIcon(ICON_DEL_EPR),
                new Button.ClickListener() {
                    public void buttonClick(Button.ClickEvent event) {
                        deleteSelectedEndpoint();
                    }
                });
        hl.addComponent(btnAddEpr);
        hl.addComponent(btnEditEpr);
        hl.addComponent(btnDelEpr);
        addComponent(hl);
    }
    
    /**
     * oldEp is read when the dialog opens, so OK replaces that entry even if the selection changes
     * while the dialog is open; with nothing selected it is null and the dialog starts with no
     * value.
     */
    private void editSelectedEndpoint() {
        final InputDialog dlg = new InputDialog(I18nHelper.str("edit.endpoint"));
        // Get currently selected endpoint.
        final String oldEp = (String)selEndpoints.getValue();
        dlg.getTextField().setValue(oldEp);
        dlg.getOkButton().addListener(new Button.ClickListener(){
            public void buttonClick(Button.ClickEvent clickEvent) {
                // Update selected endpoint with the new value.
                updateEndpoint(oldEp, (String)dlg.getTextField().getValue());
                // Close dialog:
                dlg.closeDialog();
            }
        });
        ExamineApp.get().getMainWindow().addWindow(dlg);
    }
    
    private void updateEndpoint(String oldEpr, String newVal) {
        if(StringUtils.isEmpty(oldEpr) || !oldEpr.equals(newVal)) {
            SoapScenarioService scenarioService = getScenarioService();
            // Update endpoint.
            Collection<String> endpoints = currentScenario.getEndpoints();
            // - Delete old value:
            if(oldEpr != null) {
                // Skips the removal when the selection was null and the edit only adds a value.
                endpoints.remove(oldEpr);
            }
            // - Add new value:
            endpoints.add(newVal);
            // - Save update:
            scenarioService.updateScenario(currentScenario);
            // Also update the view accordingly:
            selEndpoints.replaceEndpoint(oldEpr, newVal);
        }
    }
    
    /**
     * Nothing changes unless the user confirms the dialog.
     */
    private void deleteSelectedEndpoint() {
        ConfirmDialog.show(ExamineApp.get().getMainWindow(),
                I18nHelper.str("delete.selected.endpoint"),new ConfirmDialog.Listener() {
            public void onClose(ConfirmDialog confirmDialog) {
                if(!confirmDialog.isConfirmed()) {
                    return;
                }
                // The select drops its selected entry and returns it, and that value is then taken
                // out of the scenario and saved, so both stay in step.
                String ep = selEndpoints.deleteSelectedEndpoint();
                // Remove selected endpoint from current scenario.
                removeEndpointFromScenario(ep);
            }
        });
    }
    
    private void removeEndpointFromScenario(String ep) {
        SoapScenarioService scenarioSvc = getScenarioService();
        currentScenario.getEndpoints().remove(ep);
        // Update in the database.
        scenarioSvc.updateScenario(currentScenario);
    }
        
    private SoapScenarioService getScenarioService() {
        // Looks the service bean up through ConfigUtil on each call instead of keeping it in a
        // field.
        return ConfigUtil.get().getBean(SoapScenarioService.class);
    }
    
    /**
     * Prefills the dialog with the selected endpoint so a new address can be typed as a variation
     * of it.
     */
    private void addNewEndpoint() {
        final InputDialog dlg = new InputDialog(I18nHelper.str("add.new.endpoint"));
        dlg.getDescriptionLabel().setValue(
                I18nHelper.str("specify.a.new.endpoint.to.which.the.soap.request.can.be.sent"));
        dlg.getInputLabel().setValue(I18nHelper.str("address"));
        // Set initial value from the already selected endpoint (if any).
        String currentEp = (String)selEndpoints.getValue();
        dlg.getTextField().setValue(currentEp);
        // User wants to add the specified new endpoint to the list.
        dlg.getOkButton().addListener(new Button.ClickListener(){
            public void buttonClick(Button.ClickEvent event) {
                String ep = (String)dlg.getTextField().getValue();
                // Checks for duplicates only among the select's entries, which are the endpoints
                // shown for the current protocol; on a duplicate the dialog stays open with a
                // notification.
                if(!selEndpoints.hasEndpoint(ep)) {
                    selEndpoints.addEndpoint(ep);
                    // Add it as well to the scenario object.
                    addEndpointToScenario(ep);
                    // Close dialog:
                    dlg.closeDialog();
                } else {
                    ExamineApp.get().showNotification(
                            I18nHelper.str("there.is.already.an.endpoint.with.the.same.address"));
                }
            }
        });
        ExamineApp.get().getMainWindow().addWindow(dlg);
    }
    
    private void addEndpointToScenario(String ep) {
        // Saves the whole scenario right after the endpoint is added.
        currentScenario.getEndpoints().add(ep);
        getScenarioService().updateScenario(currentScenario);
    }
    
    public void display(SoapScenario scenario) {
        currentScenario = scenario;
        // A null scenario only clears currentScenario and leaves the previous endpoints and
        // envelope on screen; a scenario with no request likewise leaves them.
        if (scenario != null) {
            SoapRequest req = scenario.getRequest();
            if(req != null) {
                // Fills the list first so the request's saved endpoint can be matched among the
                // items before it is selected.
                populateEndpoints(scenario);
                selEndpoints.select(req.getEndpoint());
                xmlViewer.display(req.getRequestEnv());
            }
        }
    }
    
    private void populateEndpoints(SoapScenario scenario) {
        selEndpoints.removeAllItems();
        Collection<String> availableEndpoints = scenario.getEndpoints();
        if(availableEndpoints != null && !availableEndpoints.isEmpty()) {
            for(String ep: availableEndpoints) {
                Protocol protocol = scenario.getRequest().getProtocol();
                if(protocol == Protocol.HTTP && ep.startsWith("http")
                        || protocol == Protocol.JMS && ep.startsWith("jms")) {
                    selEndpoints.addItem(ep);
                }
            }
        }
    }

    /**
     * Writes into the given scenario's request, which must not be null. The envelope and endpoint
     * are copied only when the active viewer holds non-empty XML, so an empty viewer leaves the
     * request as it was.
     */
    public void update(SoapScenario scenario) {
        IXmlViewer viewer = xmlViewer.getCurrentViewer();
        String reqXml = viewer.getCurrentXml();
        if(StringUtils.isNotEmpty(reqXml)) {
            SoapRequest req = scenario.getRequest();
            req.setRequestEnv(reqXml);
            String endpoint = (String)selEndpoints.getValue();
            req.setEndpoint(endpoint);
        }
    }
    
}
