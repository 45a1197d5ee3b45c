/*
 * Shows the protocol headers of a scenario's response, only when the request protocol is HTTP.
 * display clears the header table first, so a null scenario, a JMS request, a missing response, or
 * null or empty headers leave it empty instead of showing the previous scenario's headers.
 */
package com.branevel.examine.ui.projects.soap.scenario.response;

import com.branevel.examine.domain.http.ProtocolHeader;
import com.branevel.examine.domain.soap.Protocol;
import com.branevel.examine.domain.soap.response.SoapResponse;
import com.branevel.examine.domain.soap.scenario.SoapScenario;
import com.branevel.examine.ui.http.ResponseHeadersComponent;
import com.branevel.examine.ui.projects.soap.scenario.viewers.IScenarioDetailsViewer;
import com.vaadin.ui.VerticalLayout;

import java.util.Set;

public class HttpResponseDetailsComponent extends VerticalLayout
        implements IScenarioDetailsViewer {
    
    ResponseHeadersComponent hdrComp;
    
    public HttpResponseDetailsComponent() {
        initUI();
    }
    
    private void initUI() {
        setSpacing(true);
        hdrComp = new ResponseHeadersComponent();
        addComponent(hdrComp);
    }
    
    public void display(SoapScenario scenario) {
        clearEntries();
        // A non-null scenario must have a request, since its protocol is read without a null
        // check.
        if(scenario!=null && scenario.getRequest().getProtocol() == Protocol.HTTP) {
            SoapResponse res = scenario.getResponse();
            if(res != null) {
                Set<ProtocolHeader> headers = res.getProtocolHeaders();
                if(headers != null && !headers.isEmpty()) {
                    hdrComp.addProperties(ProtocolHeader.getHeadersListAsMap(headers));
                }
            }
        }
    }
    
    public void clearEntries() {
        hdrComp.clear();
    }
    
}
