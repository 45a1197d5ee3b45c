/*
 * Lays out a suite's detail view as a header above a tab sheet holding test cases, schedule and
 * settings tabs. displayTestSuite passes one suite id to the header's loadData and to each tab's
 * loadData. The component also subscribes to the event router for DisplayExecutionResultEvent.
 * Each such event opens the event's result viewer as a new closable tab, and closing that tab
 * selects whichever tab was selected before it opened. The lazy getters build each part on first
 * use and return the same instance after that.
 */
package com.branevel.examine.ui.tests;

import com.branevel.examine.ExamineApp;
import com.branevel.examine.config.ConfigUtil;
import com.branevel.examine.domain.events.EventSubscriber;
import com.branevel.examine.domain.i18n.I18nHelper;
import com.branevel.examine.domain.tests.ExecutionResult;
import com.branevel.examine.domain.tests.TestSuite;
import com.branevel.examine.domain.tests.TestSuiteManager;
import com.branevel.examine.ui.tests.events.DisplayExecutionResultEvent;
import com.branevel.examine.ui.tests.notification.NotificationTab;
import com.branevel.examine.ui.tests.schedule.ExecutionResultViewer;
import com.branevel.examine.ui.tests.schedule.ScheduleInfoTab;
import com.branevel.examine.ui.utils.ResourceUtils;
import com.vaadin.ui.Component;
import com.vaadin.ui.TabSheet;
import com.vaadin.ui.VerticalLayout;

/**
 * The detail view which is displayed when a testsuite is selected from the
 * list of available testsuites. Any detail about a testsuite can be found in
 * here.
 *
 */
public class TestSuiteDetailComponent extends VerticalLayout {

    public static final String ICON_TESTS = "/icons/test.gif";
    public static final String ICON_SCHEDULE = "/icons/schedule.gif";
    public static final String ICON_SETTINGS = "/icons/list-settings.gif";
    public static final String ICON_RUN = "/icons/execution-result.png";
    public static final String TAB_TESTS = I18nHelper.str("tests");
    public static final String TAB_SCH = I18nHelper.str("schedule");
    public static final String TAB_SETTINGS = I18nHelper.str("settings");
    TestSuiteDetailHeaderComponent hdrComp;
    TabSheet tabs;
    ScheduleInfoTab scheduleInfoTab;
    TestCasesTab testCasesTab;
    NotificationTab notificationTab;
    /**
     * The event handler writes this and the close handler reads it. It holds only the latest
     * value: if results A and then B are opened from Tests, it holds A, so closing B returns to A.
     */
    private Component lastSelectedTab;

    public TestSuiteDetailComponent() {
        initUI();
        // Subscribing after initUI means the tab sheet already exists when an event arrives. The
        // handler uses the tabs field directly, not getTabSheet.
        ExamineApp.get().getEventRouter().addSubscriber(this);
    }

    private void initUI() {
        setSizeFull();
        setSpacing(true);

        addComponent(getHeaderComponent());
        addComponent(getTabSheet());
        // An expand ratio of 1 gives the tab sheet all the height the header leaves.
        setExpandRatio(getTabSheet(), 1f);
    }

    private TestSuiteDetailHeaderComponent getHeaderComponent() {
        if (hdrComp == null) {
            hdrComp = new TestSuiteDetailHeaderComponent();
        }
        return hdrComp;
    }

    protected TabSheet getTabSheet() {
        if (tabs == null) {
            tabs = new TabSheet();
            tabs.setSizeFull();
            tabs.setStyleName("minimal");

            tabs.addTab(getTestCasesTab(), TAB_TESTS, ResourceUtils.getIcon(ICON_TESTS));
            tabs.addTab(getScheduleInfoTab(), TAB_SCH, ResourceUtils.getIcon(ICON_SCHEDULE));
            tabs.addTab(getNotificationTab(), TAB_SETTINGS, ResourceUtils.getIcon(ICON_SETTINGS));

            // Once this handler is set, the tab sheet no longer removes a closed tab by itself, so
            // the handler removes it.
            tabs.setCloseHandler(new TabSheet.CloseHandler() {

                @Override
                public void onTabClose(TabSheet tabsheet, Component tabContent) {
                    // remove the tab being closed
                    tabsheet.removeComponent(tabContent);
                    // select previous tab
                    if (lastSelectedTab != null) {
                        // Only result tabs are made closable, so this only runs when a result
                        // viewer is closed.
                        tabsheet.setSelectedTab(lastSelectedTab);
                    }
                }
            });
        }
        return tabs;
    }

    public void displayTestSuite(Long suiteId) {
        getHeaderComponent().loadData(suiteId);
        getTestCasesTab().loadData(suiteId);
        getScheduleInfoTab().loadData(suiteId);
        getNotificationTab().loadData(suiteId);
    }

    private TestCasesTab getTestCasesTab() {
        if (testCasesTab == null) {
            testCasesTab = new TestCasesTab();
        }
        return testCasesTab;
    }

    private ScheduleInfoTab getScheduleInfoTab() {
        if (scheduleInfoTab == null) {
            scheduleInfoTab = new ScheduleInfoTab();
        }
        return scheduleInfoTab;
    }

    private NotificationTab getNotificationTab() {
        if (notificationTab == null) {
            notificationTab = new NotificationTab();
        }
        return notificationTab;
    }

    @EventSubscriber(DisplayExecutionResultEvent.class)
    public void handleDisplayExecutionResult(DisplayExecutionResultEvent evt) {
        // save the handle for the last tab before adding new tab.
        lastSelectedTab = tabs.getSelectedTab();
        ExecutionResultViewer viewer = evt.getViewer();
        ExecutionResult result = evt.getResult();

        TabSheet.Tab tab = tabs.addTab(viewer, evt.getCaption(), ResourceUtils.getIcon(ICON_RUN));
        tab.setClosable(true);
        // Selecting the viewer brings the new result tab to the front straight away.
        tabs.setSelectedTab(viewer);

        // The viewer is filled only after it has been added and selected.
        viewer.displayResult(result);
    }

    /**
     * This looks the suite up through the TestSuiteManager bean from ConfigUtil. It returns null
     * when no bean is found or the manager has no such suite.
     */
    private TestSuite getTestSuite(Long suiteId) {
        TestSuite suite = null;
        TestSuiteManager tsMgr = ConfigUtil.get().getBean(TestSuiteManager.class);
        if (tsMgr != null) {
            suite = tsMgr.getTestSuite(suiteId);
        }
        return suite;
    }
}
