package com.branevel.examine.ui.projects.soap.scenario.response;

import java.util.Collections;

import com.branevel.examine.domain.http.AttachmentsInfo;
import com.branevel.examine.domain.soap.response.SoapResponse;
import com.branevel.examine.domain.soap.scenario.SoapScenario;
import com.branevel.examine.ui.projects.soap.scenario.AttachmentsComponent;

/**
 * Read-only list of the attachments returned with a response.
 */
public class ResponseAttachmentsComponent extends AttachmentsComponent {
    
    @Override
    protected void addButtons() {
        // No buttons here, just a list of attachments.
    }
    
    public void display(SoapScenario scenario) {
        // A null scenario, response or attachments info leaves the table empty.
        table.loadAttachments(Collections.emptyList());
        if(scenario != null) {
            SoapResponse response = scenario.getResponse();
            if(response != null) {
                AttachmentsInfo attInfo = response.getAttachments();
                if(attInfo != null) {
                    table.loadAttachments(attInfo.getAttachments());
                }
            }
        }
    }
    
    /**
     * The response is only shown, so nothing is written back.
     */
    public void update(SoapScenario scenario) {
        // No need to update anything in response.
    }
    
}
