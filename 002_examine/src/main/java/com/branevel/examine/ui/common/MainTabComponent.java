/*
 * Holds the application's main tab sheet. Each tab starts with a placeholder loading label, and
 * the first time the tab is selected the label is swapped for its real view. The selection
 * listener compares the selected component by identity with the placeholder labels, fetches the
 * view through a lazy getter that creates or obtains it once and caches it in a field, and
 * replaces the label in place. The Admin tab is added only when UserService reports the current
 * user as an admin. The constructor builds the sheet and subscribes this instance to the
 * application event router, so a DisplayInitialViewEvent runs showInitialView.
 */
package com.branevel.examine.ui.common;

import static com.branevel.examine.domain.i18n.I18nHelper.str;

import com.branevel.examine.ExamineApp;
import com.branevel.examine.config.ConfigUtil;
import com.branevel.examine.domain.events.EventSubscriber;
import com.branevel.examine.domain.users.UserService;
import com.branevel.examine.ui.admin.AdminComponent;
import com.branevel.examine.ui.common.events.DisplayInitialViewEvent;
import com.branevel.examine.ui.projects.ProjectsComponent;
import com.branevel.examine.ui.security.SecurityViewComponent;
import com.branevel.examine.ui.settings.SettingsViewComponent;
import com.branevel.examine.ui.sts.server.STSViewComponent;
import com.branevel.examine.ui.tests.TestSuiteTabComponent;
import com.branevel.examine.ui.tools.ToolsView;
import com.branevel.examine.ui.utils.ResourceUtils;
import com.vaadin.ui.Component;
import com.vaadin.ui.Label;
import com.vaadin.ui.TabSheet;
import com.vaadin.ui.VerticalLayout;

public class MainTabComponent extends VerticalLayout {

    // Tabsheet constants
    public static final String TAB_DASHBOARD = str("dashboard");
    /**
     * Captions come from I18nHelper.str and are computed once at class initialization; they keep
     * those values for the life of the class.
     */
    public static final String TAB_PROJECTS = str("projects");
    public static final String TAB_TESTSUITES = str("testsuites");
    public static final String TAB_AGENTS = str("agents");
    public static final String TAB_SECURITY = str("security");
    public static final String TAB_STS = str("sts");
    public static final String TAB_TOOLS = str("tools");
    public static final String TAB_SETTINGS = str("settings");
    public static final String TAB_ADMIN = str("administration");

    // Paths to tab icons
    public static final String ICON_DASHBOARD = "/icons/home.gif";
    /**
     * Resource paths that ResourceUtils.getIcon turns into the tab icons.
     */
    public static final String ICON_PROJECTS = "/icons/flat.gif";
    public static final String ICON_TESTSUITES = "/icons/tsuite.gif";
    public static final String ICON_AGENTS = "/icons/agent.gif";
    public static final String ICON_SECURITY = "/icons/security.gif";
    public static final String ICON_STS = "/icons/sts-cfg-tab.png";
    public static final String ICON_TOOLS = "/icons/toolbox.png";
    public static final String ICON_SETTINGS = "/icons/settings.gif";
    public static final String ICON_ADMIN = "/icons/admin.gif";

    // Cached components (i.e., just load it the first time it is requested and cache it).
    private ProjectsComponent projectsComponent;
    /**
     * Each cached view stays null until its tab is first selected, or until showInitialView runs
     * for projects. After that, the same instance is reused.
     */
    private TestSuiteTabComponent testSuitesTabComponent;
    private SecurityViewComponent securityComponent;
    private STSViewComponent stsComp;
    private ToolsView toolsComponent;
    private SettingsViewComponent settingsComponent;
    private AdminComponent adminComponent;

    private TabSheet tabSheet;

    /**
     * Each label is a tab's initial content and also the key the listener uses to tell which tab
     * was selected, so every label must be a distinct instance.
     */
    private Label lblSec = new Label(str("loading.security.view"));
    private Label lblSts = new Label(str("loading.sts.view"));
    private Label lblTools = new Label(str("loading.tools.view"));
    private Label lblProjects = new Label(str("loading.projects.view"));
    private Label lblSettings = new Label(str("loading.settings.view"));
    private Label lblTestSuites = new Label(str("loading.testsuites.view"));
    private Label lblAdmin = new Label(str("loading.admin.view"));

    public MainTabComponent() {
        init();
    }

    public void init() {
        addComponent(getTabSheet());
        // Subscribing only after the tab sheet exists ensures tabSheet is non-null when a
        // DisplayInitialViewEvent calls showInitialView.
        ExamineApp.get().getEventRouter().addSubscriber(this);
    }

    protected Component getTabSheet() {
        // The sheet is built lazily; repeat calls return the same sheet, so tabs and the listener
        // are added only once.
        if (tabSheet == null) {
            tabSheet = new TabSheet();
            tabSheet.setSizeFull();

            // Add tabs
            tabSheet.addTab(lblProjects, TAB_PROJECTS, ResourceUtils.getIcon(ICON_PROJECTS));
            tabSheet.addTab(lblTestSuites, TAB_TESTSUITES, ResourceUtils.getIcon(ICON_TESTSUITES));
            tabSheet.addTab(lblSec, TAB_SECURITY, ResourceUtils.getIcon(ICON_SECURITY));
            tabSheet.addTab(lblSts, TAB_STS, ResourceUtils.getIcon(ICON_STS));
            tabSheet.addTab(lblTools, TAB_TOOLS, ResourceUtils.getIcon(ICON_TOOLS));
            tabSheet.addTab(lblSettings, TAB_SETTINGS, ResourceUtils.getIcon(ICON_SETTINGS));

            // The admin check runs once, when the sheet is built; a later change in the user's
            // role does not add or remove the tab.
            if (isCurrentUserAdmin()) {
                // Add admin tab
                tabSheet.addTab(lblAdmin, TAB_ADMIN, ResourceUtils.getIcon(ICON_ADMIN));
            }

            // Replace the tabs when clicked.
            tabSheet.addListener(new TabSheet.SelectedTabChangeListener() {
                @Override
                public void selectedTabChange(TabSheet.SelectedTabChangeEvent event) {
                    // After a label has been replaced, selecting that tab again returns the real
                    // view, which matches no branch, so nothing is replaced a second time.
                    Component c = tabSheet.getSelectedTab();
                    if (c == lblProjects) {
                        tabSheet.replaceComponent(c, getProjectsComponent());
                    } else if (c == lblTestSuites) {
                        // loadData runs after the swap, and only on the first selection of this
                        // tab, because later selections no longer match lblTestSuites.
                        Component testSuiteComp = getTestSuitesComponent();
                        tabSheet.replaceComponent(c, testSuiteComp);
                        ((TestSuiteTabComponent)testSuiteComp).loadData();
                    } else if (c == lblSec) {
                        tabSheet.replaceComponent(c, getSecurityComponent());
                    } else if (c == lblSts) {
                        tabSheet.replaceComponent(c, getStsComponent());
                    } else if (c == lblSettings) {
                        tabSheet.replaceComponent(c, getSettingsComponent());
                    } else if (c == lblTools) {
                        tabSheet.replaceComponent(c, getToolsComponent());
                    } else if (c == lblAdmin) {
                        // For non-admin users lblAdmin is never added to the sheet, so this branch
                        // cannot be reached.
                        tabSheet.replaceComponent(c, getAdminComponent());
                    }
                }
            });
        }
        return tabSheet;
    }

    private boolean isCurrentUserAdmin() {
        // UserService is fetched from the ConfigUtil bean registry at each call; getTabSheet calls
        // this only while building the sheet.
        UserService userService = ConfigUtil.get().getBean(UserService.class);
        return userService.isCurrentUserAdmin();
    }

    /**
     * The view component to display when the user initially logs in
     */
    public void showInitialView() {
        // Load the projects view the first time; afterwards just select it.
        if (projectsComponent == null) {
            // A null projectsComponent means the Projects tab still holds lblProjects, so the view
            // is swapped in. Otherwise the view is already in the sheet, either from an earlier
            // call or from the listener, and is simply selected. This requires tabSheet to be
            // built, which init does.
            tabSheet.replaceComponent(lblProjects, getProjectsComponent());
        } else {
            tabSheet.setSelectedTab(getProjectsComponent());
        }
    }

    private Component getProjectsComponent() {
        if (projectsComponent == null) {
            // Obtained through the static ProjectsComponent.get rather than constructed, as are
            // the test suite and security views.
            projectsComponent = ProjectsComponent.get();
        }
        return projectsComponent;
    }

    private Component getTestSuitesComponent() {
        if (testSuitesTabComponent == null) {
            testSuitesTabComponent = TestSuiteTabComponent.get();
        }
        return testSuitesTabComponent;
    }

    private Component getSecurityComponent() {
        if (securityComponent == null) {
            securityComponent = SecurityViewComponent.get();
        }
        return securityComponent;
    }

    private Component getStsComponent() {
        if (stsComp == null) {
            // The STS, tools, settings and admin views are constructed directly with new.
            stsComp = new STSViewComponent();
        }
        return stsComp;
    }

    private Component getToolsComponent() {
        if (toolsComponent == null) {
            toolsComponent = new ToolsView();
        }
        return toolsComponent;
    }

    private Component getSettingsComponent() {
        if (settingsComponent == null) {
            settingsComponent = new SettingsViewComponent();
        }
        return settingsComponent;
    }

    private Component getAdminComponent() {
        if (adminComponent == null) {
            adminComponent = new AdminComponent();
        }
        return adminComponent;
    }

    /**
     * The annotation lets the event router, which this instance joins in init, deliver
     * DisplayInitialViewEvent to this method.
     */
    @EventSubscriber(DisplayInitialViewEvent.class)
    public void handleDisplayInitialView(DisplayInitialViewEvent evt) {
        showInitialView();
    }
}
