/*
 * Holds the new project form as three tabs: main, HTTP authentication and SSL. It hides the two
 * HTTP tabs when the WSDL source is not a URL and passes validation to the main tab. On creation
 * it builds a new controller, gives it this sheet as its view and lets the main tab write into the
 * controller's property map before the controller runs. Getters expose the form values the
 * controller reads back.
 */
package com.branevel.examine.ui.projects.soap;

import com.branevel.examine.ExamineApp;
import com.branevel.examine.domain.events.EventSubscriber;
import com.branevel.examine.domain.http.HttpConfig;
import com.branevel.examine.ui.common.InvalidConfigurationException;
import com.branevel.examine.ui.http.HttpAuthComponent;
import com.branevel.examine.ui.http.SSLComponent;
import com.branevel.examine.ui.projects.events.WsdlSourceChangedEvent;
import com.branevel.examine.ui.utils.FileReceiver;
import com.vaadin.ui.Component;
import com.vaadin.ui.TabSheet;

import java.util.Map;

import static com.branevel.examine.domain.i18n.I18nHelper.str;

public class NewProjectTabSheet extends TabSheet {

    public static final String TAB_MAIN = str("main");
    public static final String TAB_AUTH = str("auth");
    public static final String TAB_SSL = str("ssl");

    private NewProjectMainTab mainTabComponent;
    private HttpAuthComponent authComponent;
    private SSLComponent sslComponent;

    private Tab httpTab;
    private Tab httpsTab;
    private Tab mainTab;

    private SoapProjectController controller;

    /**
     * Private so that get() always runs initUI, which creates the three tab components that
     * validate, createProject and the getters use without null checks.
     */
    private NewProjectTabSheet() {}

    public static NewProjectTabSheet get() {
        NewProjectTabSheet component = new NewProjectTabSheet();
        component.initUI();
        return component;
    }

    private void initUI() {
        setSizeFull();
        setStyleName("minimal");
        mainTab = addTab(getMainTab(),TAB_MAIN,null);
        httpTab = addTab(getHttpTab(),TAB_AUTH,null);
        httpsTab = addTab(getHttpsTab(),TAB_SSL,null);

        // Registers handleWsdlSourceChanged for the events fired by the main tab's source options.
        ExamineApp.get().getEventRouter().addSubscriber(this);
    }

    @EventSubscriber(WsdlSourceChangedEvent.class)
    public void handleWsdlSourceChanged(WsdlSourceChangedEvent evt) {
        // Only the URL option needs the HTTP settings; any other value, such as the file option,
        // hides both tabs.
        if (evt.getOption().equals(NewProjectMainTab.OPT_URL)) {
            httpTab.setVisible(true);
            httpsTab.setVisible(true);
        } else {
            httpTab.setVisible(false);
            httpsTab.setVisible(false);
        }
    }

    private Component getMainTab() {
        if (mainTabComponent == null) {
            mainTabComponent = NewProjectMainTab.get();
        }
        return mainTabComponent;
    }

    private Component getHttpTab() {
        if (authComponent == null) {
            authComponent = new HttpAuthComponent();
        }
        return authComponent;
    }

    private Component getHttpsTab() {
        if (sslComponent == null) {
            sslComponent = new SSLComponent();
        }
        return sslComponent;
    }


    public void validate() throws InvalidConfigurationException {
        mainTabComponent.validate();
    }

    /**
     * Creates and saves Soap project.
     */
    public void createProject() {

        // A fresh controller is made for each creation. The property map it returns is the one the
        // main tab writes into and the one the controller later checks events against.
        controller = SoapProjectController.get();
        controller.setUI(this);

        Map<String,Object> projProps = controller.getProjectProperties();
        mainTabComponent.update(projProps);

        HttpConfig httpConfig = new HttpConfig();
        authComponent.update(httpConfig);
        sslComponent.update(httpConfig);

        controller.createProject();
    }

    public FileReceiver getUploadReceiver() {
        return mainTabComponent.getUploadReceiver();
    }

    public String getWsdlUrl() {
        return mainTabComponent.getWsdlUrl();
    }

    public String getProjectName() {
        return mainTabComponent.getProjectName();
    }

    /**
     * Builds a new config on each call, filled by the authentication tab first and then by the SSL
     * tab.
     */
    public HttpConfig getHttpConfig() {
        HttpConfig httpConfig = new HttpConfig();
        authComponent.update(httpConfig);
        sslComponent.update(httpConfig);
        return httpConfig;
    }
}
