/*
 * Shows an XML input tab and a schema viewer tab, with the schema tab hidden at first. doValidate
 * opens a dialog whose callbacks validate the XML captured when the dialog opened. The
 * RunSchemaValidationEvent and RunScenarioValidationEvent handlers instead read the editor text at
 * the moment the event arrives, using the action carried in the event. The router subscription
 * happens after initUI, so handlers always find xmlInputComponent set. displaySchema reveals and
 * selects the schema tab, while clearSchema empties the viewer but leaves the tab visible.
 */
package com.branevel.examine.ui.tools.xsd.validator;

import com.branevel.examine.ExamineApp;
import com.branevel.examine.domain.events.EventSubscriber;
import com.branevel.examine.domain.i18n.I18nHelper;
import com.branevel.examine.ui.tools.xsd.XsdViewerComponent;
import com.branevel.examine.ui.tools.xsd.validator.events.RunScenarioValidationEvent;
import com.branevel.examine.ui.tools.xsd.validator.events.RunSchemaValidationEvent;
import com.vaadin.ui.TabSheet;

import java.io.File;

@SuppressWarnings("serial")
public class XmlXsdTabs extends TabSheet {

    /**
     * Static final labels are resolved once, when the class is first initialized, and keep that
     * text afterwards.
     */
    public static final String TAB_XML = I18nHelper.str("xml");
    public static final String TAB_XSD = I18nHelper.str("schema");


    private XmlInputComponent xmlInputComponent;
    private XsdViewerComponent xsdViewComponent;
    private Tab xsdTab;
    private Tab xmlTab;


    public XmlXsdTabs() {
        initUI();
        ExamineApp.get().getEventRouter().addSubscriber(this);
    }

    private void initUI() {
        this.setSizeFull();
        this.setStyleName("minimal");

        xmlTab = this.addTab(getXmlInputComponent(), TAB_XML, null);
        xsdTab = this.addTab(getXsdViewComponent(), TAB_XSD, null);
        // Kept hidden until displaySchema first shows a schema.
        xsdTab.setVisible(false);
    }

    public void displaySchema(File schemaFile) {
        xsdTab.setVisible(true);
        // Uses the field directly; initUI has already created it through getXsdViewComponent.
        xsdViewComponent.displaySchema(schemaFile);
        this.setSelectedTab(xsdViewComponent);
    }

    public XmlInputComponent getXmlInputComponent() {
        if (xmlInputComponent == null) {
            xmlInputComponent = new XmlInputComponent();
        }
        return xmlInputComponent;
    }

    public XsdViewerComponent getXsdViewComponent() {
        if (xsdViewComponent == null) {
            xsdViewComponent = new XsdViewerComponent();
        }
        return xsdViewComponent;
    }

    public void doValidate() {
        // The text is read once here, so edits made while the dialog is open are not validated.
        final String inputXml = xmlInputComponent.getContents();
        ValidateXmlDialog dlg = new ValidateXmlDialog() {

            @Override
            protected void validateAgainstSchema(Long schemaId) {
                // Each dialog callback builds a new RunValidationAction, unlike the event
                // handlers, which reuse the one carried in the event.
                new RunValidationAction().validateAgainstSchema(schemaId, inputXml);
            }

            @Override
            protected void validateAgainstScenario(Long scenarioId) {
                new RunValidationAction().validateAgainstScenario(scenarioId, inputXml);
            }
        };
        ExamineApp.get().getMainWindow().addWindow(dlg);
    }

    @EventSubscriber(RunSchemaValidationEvent.class)
    public void handlerunSchemaValidationEvent(RunSchemaValidationEvent evt) {
        RunValidationAction action = evt.getAction();
        Long schId = evt.getSchemaId();
        // Reads the editor's text as it is when the event is handled, not when the event was
        // fired.
        String inputXml = xmlInputComponent.getContents();
        action.validateAgainstSchema(schId, inputXml);
    }

    @EventSubscriber(RunScenarioValidationEvent.class)
    public void handleRunScenarioValidationEvent(RunScenarioValidationEvent evt) {
        RunValidationAction action = evt.getAction();
        Long scenarioId = evt.getScenarioId();
        String inputXml = xmlInputComponent.getContents();
        action.validateAgainstScenario(scenarioId, inputXml);
    }

    public void clearSchema() {
        // Only the viewer text is cleared; the schema tab's visibility is not changed.
        getXsdViewComponent().clearText();
    }


}
