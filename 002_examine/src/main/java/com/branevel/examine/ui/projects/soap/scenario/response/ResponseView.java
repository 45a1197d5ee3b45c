/*
 * Shows a scenario's response SOAP envelope under a label, in an XML viewer that fills the
 * remaining height. display resets the viewer before loading, so the viewer is blank whenever the
 * scenario, its response or its envelope text is missing or empty.
 */
package com.branevel.examine.ui.projects.soap.scenario.response;

import com.branevel.examine.domain.i18n.I18nHelper;
import com.branevel.examine.domain.soap.response.SoapResponse;
import com.branevel.examine.domain.soap.scenario.SoapScenario;
import com.branevel.examine.ui.projects.soap.scenario.viewers.IScenarioDetailsViewer;
import com.branevel.examine.ui.projects.soap.scenario.viewers.IScenarioUpdater;
import com.branevel.examine.ui.tools.xml.XmlViewerTabsComponent;
import com.vaadin.ui.Label;
import com.vaadin.ui.VerticalLayout;

import org.apache.commons.lang.StringUtils;

public class ResponseView extends VerticalLayout implements IScenarioDetailsViewer, IScenarioUpdater {

    private final String STYLE_LBL_RES_SOAP_ENV = "response-editor-label-soap-env";

    private static final String LBL_SOAP_ENV = I18nHelper.str("b.soap.envelope.b");

    private XmlViewerTabsComponent xmlViewer;

    public ResponseView() {
        init();
    }

    private void init() {
        setSizeFull();

        Label lblEnv = new Label(LBL_SOAP_ENV, Label.CONTENT_XHTML);
        addComponent(lblEnv);

        xmlViewer = new XmlViewerTabsComponent();
        addComponent(xmlViewer);
        // An expand ratio of 1.0 gives the viewer all the space the label does not use.
        setExpandRatio(xmlViewer, 1.0f);
    }

    @Override
    public void display(SoapScenario scenario) {
        // Clearing first keeps a previous scenario's envelope from staying on screen when the new
        // one has nothing to show.
        xmlViewer.display("");
        
        if (scenario != null) {
            SoapResponse response = scenario.getResponse();
            if (response != null) {
                String msg = response.getResponseEnv();
                if (StringUtils.isNotEmpty(msg)) {
                    xmlViewer.display(msg);
                }
            }
        }
    }

    @Override
    public void update(SoapScenario scenario) {
        
    }

}
