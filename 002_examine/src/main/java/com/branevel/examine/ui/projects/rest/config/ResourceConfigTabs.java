/*
 * Groups four views of one REST resource into tabs: main configuration, request, response and test
 * case. Each view is created lazily by its getter, and initUI adds them in that order. display
 * passes a resource to all four views, while update collects edits from the main, request and test
 * views only, so the response view writes nothing back. displayResponse shows the resource and
 * then brings the response tab to the front.
 */
package com.branevel.examine.ui.projects.rest.config;

import com.branevel.examine.domain.i18n.I18nHelper;
import com.branevel.examine.domain.rest.RestResource;
import com.branevel.examine.ui.projects.rest.IResourceDisplayer;
import com.branevel.examine.ui.projects.rest.IResourceUpdater;
import com.branevel.examine.ui.projects.rest.config.message.RequestView;
import com.branevel.examine.ui.projects.rest.config.message.ResponseView;
import com.branevel.examine.ui.projects.rest.config.test.TestCaseView;
import com.branevel.examine.ui.utils.ResourceUtils;
import com.vaadin.ui.TabSheet;

/**
 * Tabs used when configuring the currently selected RESTful resource
 *
 */
@SuppressWarnings("serial")
public class ResourceConfigTabs extends TabSheet implements IResourceDisplayer, IResourceUpdater {

    /**
     * Icon paths turned into icons by ResourceUtils.getIcon from the ui.utils package, not the
     * domain.rest ResourceUtils used for URI parameters.
     */
    public static final String ICON_CONFIG = "/icons/config.png";
    public static final String ICON_REQ = "/icons/rest-request.png";
    public static final String ICON_RES = "/icons/rest-response.png";
    public static final String ICON_TEST = "/icons/test.gif";

    /** Tab captions */
    public static final String TAB_MAIN = I18nHelper.str("main");
    /**
     * Captions are computed once, when the class is initialised.
     */
    public static final String TAB_REQUEST = I18nHelper.str("request");
    public static final String TAB_RESPONSE = I18nHelper.str("response");
    public static final String TAB_TEST = I18nHelper.str("test");

    /** Tabs */
    private MainConfigTab mainConfigTab;
    private RequestView requestView;
    private ResponseView responseView;
    private TestCaseView tcView;

    /**
     * Constructor
     */
    public ResourceConfigTabs() {
        initUI();
    }

    /**
     * Build the UI
     */
    private void initUI() {
        // Fills the parent container and applies the "bar" tab style.
        setSizeFull();
        setStyleName("bar");
        // The order of these calls sets the order of the tabs.
        addTab(getMainTab(), TAB_MAIN, ResourceUtils.getIcon(ICON_CONFIG));
        addTab(getRequestTab(),  TAB_REQUEST, ResourceUtils.getIcon(ICON_REQ));
        addTab(getResponseTab(), TAB_RESPONSE, ResourceUtils.getIcon(ICON_RES));
        addTab(getTestTab(), TAB_TEST, ResourceUtils.getIcon(ICON_TEST));
    }

    /**
     * Retrieve the Main tab
     * @return the Main tab
     */
    private MainConfigTab getMainTab() {
        // Every access goes through these getters, so display and update reach the same instances
        // that initUI added as tabs.
        if (mainConfigTab == null) {
            mainConfigTab = new MainConfigTab();
        }
        return mainConfigTab;
    }

    /**
     * Retrieve the Request tab
     * @return the Request tab
     */
    private RequestView getRequestTab() {
        if (requestView == null) {
            requestView = new RequestView();
        }
        return requestView;
    }

    /**
     * Retrieve the Response tab
     * @return the Response tab
     */
    private ResponseView getResponseTab() {
        if (responseView == null) {
            responseView = new ResponseView();
        }
        return responseView;
    }

    /**
     * Retrieve the Test tab
     * @return the Test tab
     */
    private TestCaseView getTestTab() {
        if (tcView == null) {
            tcView = new TestCaseView();
        }
        return tcView;
    }

    /**
     * @see com.branevel.examine.ui.projects.rest.IResourceDisplayer#display(RestResource)
     */
    @Override
    public void display (RestResource res) {
        // Every tab receives the same resource object.
        getMainTab().display(res);
        getRequestTab().display(res);
        getResponseTab().display(res);
        getTestTab().display(res);
    }

    /**
     * @see com.branevel.examine.ui.projects.rest.IResourceUpdater#update(RestResource)
     */
    @Override
    public void update(RestResource resource) {
        // Each view writes its own fields into the same resource, main first; the response view is
        // not updated.
        getMainTab().update(resource);
        getRequestTab().update(resource);
        getTestTab().update(resource);
    }

    /**
     * Display the response for RESTful resource
     * @param resource RESTful resource response to display
     */
    public void displayResponse(RestResource resource) {
        // All tabs are refreshed before the switch, so the response tab opens already showing this
        // resource.
        display(resource);
        setSelectedTab(getResponseTab());
    }
}
