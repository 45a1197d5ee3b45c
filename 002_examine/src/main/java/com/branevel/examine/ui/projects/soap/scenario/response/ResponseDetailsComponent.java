/*
 * Response panel with a title row, a ResponseDetailsTabs in the middle, and a status line at the
 * bottom. display passes the scenario to the tabs, which fill their own views, and builds the
 * status text from the response code. The displayXxxDetails methods only switch tabs. The close
 * button does not remove the panel itself; it fires a CloseConfigViewEvent carrying this panel for
 * a listener to handle.
 */
package com.branevel.examine.ui.projects.soap.scenario.response;

import com.branevel.examine.ExamineApp;
import com.branevel.examine.domain.i18n.I18nHelper;
import com.branevel.examine.domain.soap.response.SoapResponse;
import com.branevel.examine.domain.soap.scenario.SoapScenario;
import com.branevel.examine.ui.projects.soap.scenario.request.events.CloseConfigViewEvent;
import com.branevel.examine.ui.utils.LinkButton;
import com.vaadin.ui.Button;
import com.vaadin.ui.HorizontalLayout;
import com.vaadin.ui.Label;
import com.vaadin.ui.VerticalLayout;

import javax.ws.rs.core.Response;

public class ResponseDetailsComponent extends VerticalLayout {
    
    public static final String ICON_CLOSE = "/icons/close_view.gif";
    
    ResponseDetailsTabs detailsTabs;
    Label lblStatus;
    
    public ResponseDetailsComponent() {
        addHeader();
        addDetailsTabs();
        addFooter();
        setSizeFull();
        // Must run after addDetailsTabs so the ratio applies to a component already in the layout;
        // the tabs then take the height left by header and footer.
        setExpandRatio(detailsTabs, 1.0f);
    }
    
    private void addHeader() {
        HorizontalLayout hl = new HorizontalLayout();
        hl.setWidth("100%");
        // The translated title is rendered as XHTML, not plain text.
        Label lblSpace = new Label(I18nHelper.str("b.response.details.b"), Label.CONTENT_XHTML);
        LinkButton btnMin = new LinkButton("", ICON_CLOSE,
                new Button.ClickListener() {
                    public void buttonClick(Button.ClickEvent event) {
                        ExamineApp.get().getEventRouter().fire(new CloseConfigViewEvent(ResponseDetailsComponent.this));
                    }
                });
        
        hl.addComponent(lblSpace);
        hl.addComponent(btnMin);
        // The title fills the row so the close button sits at the right edge.
        hl.setExpandRatio(lblSpace, 1.0f);
        
        addComponent(hl);
    }
    
    private void addDetailsTabs() {
        detailsTabs = new ResponseDetailsTabs();
        detailsTabs.setSizeFull();
        addComponent(detailsTabs);
    }
    
    private void addFooter() {
        // Also XHTML, because the status prefix text is inserted as markup.
        lblStatus = new Label("", Label.CONTENT_XHTML);
        lblStatus.setWidth("100%");
        addComponent(lblStatus);
    }
    
    public void display(SoapScenario scenario) {
        // A null scenario leaves both the tabs and the status line as they were.
        if(scenario != null) {
            detailsTabs.displayScenario(scenario);
            displayStatusCode(scenario.getResponse());
        }
    }
    
    private void displayStatusCode(SoapResponse response) {
        // A null response keeps the old status; a code of zero or less clears it.
        if(response != null) {
            int code = response.getResponseCode();
            if(code > 0) {
                // The text is the translated prefix, the code and its reason phrase: for 500 that
                // is the prefix plus "500 Internal Server Error".
                lblStatus.setValue(I18nHelper.str("b.status.b")
                    + code + " " + getStatus(code));
            } else {
                lblStatus.setValue("");
            }
        }
    }
    
    /**
     * Display the HTTP details tab.
     */
    public void displayHttpDetails(){
        detailsTabs.displayHttpDetails();
    }
    
    /**
     * Display the JMS details tab.
     */
    public void displayJmsDetails(){
        detailsTabs.displayJmsDetails();
    }
    
    /**
     * Display the attachment details tab.
     */
    public void displayAttachmentDetails() {
        detailsTabs.displayAttachmentsDetails();
    }
    
    private String getStatus(int code) {
        String line = "";
        // JAX-RS knows only standard codes; for a code such as 299 it returns null, so the line
        // ends with "299 " and no phrase.
        Response.Status status = Response.Status.fromStatusCode(code);
        if(status != null) {
            line = status.getReasonPhrase();
        }
        return line;
    }
    
    
}
