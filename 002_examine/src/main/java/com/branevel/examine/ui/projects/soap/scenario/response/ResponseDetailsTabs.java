/*
 * Tab sheet with HTTP headers, JMS and attachments tabs in that order. Each tab is backed by a
 * field that its getter creates on first use, so adding tabs, selecting tabs and displayScenario
 * all reach the same instance. displayScenario passes the scenario to all three views, and each
 * one decides for itself whether it applies. The displayXxx methods only change the selected tab.
 */
package com.branevel.examine.ui.projects.soap.scenario.response;

import com.branevel.examine.domain.i18n.I18nHelper;
import com.branevel.examine.domain.soap.scenario.SoapScenario;
import com.branevel.examine.ui.projects.soap.scenario.viewers.IScenarioDetailsViewer;
import com.vaadin.ui.Component;
import com.vaadin.ui.TabSheet;

public class ResponseDetailsTabs extends TabSheet {
    
    /**
     * Tab captions are translated once, when the class is initialised.
     */
    private static final String LBL_HTTP = I18nHelper.str("http.headers");
    private static final String LBL_JMS = I18nHelper.str( "jms" );
    private static final String LBL_ATTACH = I18nHelper.str( "attachments1" );
    
    protected HttpResponseDetailsComponent httpResponseDetailsComp;
    protected JmsResponseDetailsComponent jmsResponseDetailsComp;
    protected ResponseAttachmentsComponent attachmentInfoComponent;
    
    public ResponseDetailsTabs() {
        initUI();
        setStyleName("minimal");
    }
    
    /**
     * The order here sets the order of the tabs.
     */
    private void initUI() {
        addTab(getHttpResponseDetailsComponent(), LBL_HTTP, null);
        addTab(getJmsConfigComponent(), LBL_JMS, null);
        addTab(getAttachmentInfoComponent(), LBL_ATTACH, null);
    }
    
    /**
     * Creates the JMS view on first call and returns the same instance afterwards; tab selection
     * depends on that identity.
     */
    private Component getJmsConfigComponent() {
        if(jmsResponseDetailsComp == null) {
            jmsResponseDetailsComp = new JmsResponseDetailsComponent();
        }
        return jmsResponseDetailsComp;
    }
    
    private Component getHttpResponseDetailsComponent() {
        if(httpResponseDetailsComp == null) {
            httpResponseDetailsComp = new HttpResponseDetailsComponent();
        }
        return httpResponseDetailsComp;
    }
    
    public Component getAttachmentInfoComponent() {
        if( attachmentInfoComponent == null ) {
            attachmentInfoComponent = new ResponseAttachmentsComponent();
        }
        return attachmentInfoComponent;
    }
    
    /**
     * Display the HTTP details tab.
     */
    public void displayHttpDetails(){
        setSelectedTab(getHttpResponseDetailsComponent());
    }
    
    /**
     * Display the JMS details tab.
     */
    public void displayJmsDetails(){
        setSelectedTab(getJmsConfigComponent());
    }
    
    /**
     * Display the attachment details tab.
     */
    public void displayAttachmentsDetails() {
        setSelectedTab(getAttachmentInfoComponent());
    }

    /**
     * Every tab is refreshed, not just the visible one, so switching tabs later shows current
     * data; HTTP and JMS views empty themselves when the protocol does not match.
     */
    public void displayScenario(SoapScenario scenario) {
        ((IScenarioDetailsViewer)getHttpResponseDetailsComponent()).display(scenario);
        ((IScenarioDetailsViewer)getJmsConfigComponent()).display(scenario);
        ((IScenarioDetailsViewer)getAttachmentInfoComponent()).display(scenario);
    }
    
}
