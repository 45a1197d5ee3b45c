/*
 * Drives SOAP projects through the UI classes as the admin user would. It fills new-project
 * dialogs from a URL, an uploaded WSDL or a zip, uses the projects list and saved searches, and
 * uses the WSDL tree's actions to create, rename, delete and open scenarios. An EchoProvider on
 * its own CXF bus serves two ports, and projects built from its WSDL can get one scenario per
 * operation and binding, named like "echo soap11". Outcomes are read back through
 * SoapProjectsService, SoapScenarioService, SearchFilterService and TestSuiteManager. Lookups go
 * by name, so each test uses its own project names.
 */
package com.branevel.examine.ui.projects.soap;

import static com.branevel.examine.TestApp.all;
import static com.branevel.examine.TestApp.first;
import static com.branevel.examine.TestApp.freePort;
import static com.branevel.examine.TestApp.button;
import static com.branevel.examine.TestApp.click;
import static com.branevel.examine.TestApp.confirm;
import static com.branevel.examine.TestApp.window;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.branevel.examine.ExamineApp;
import com.branevel.examine.TestApp;
import com.branevel.examine.config.ConfigUtil;
import com.branevel.examine.domain.projects.SearchFilter;
import com.branevel.examine.domain.soap.projects.SearchFilterService;
import com.branevel.examine.domain.soap.projects.SoapProject;
import com.branevel.examine.domain.soap.projects.SoapProjectsService;
import com.branevel.examine.domain.soap.scenario.EchoProvider;
import com.branevel.examine.domain.soap.scenario.SoapScenario;
import com.branevel.examine.domain.soap.scenario.SoapScenarioService;
import com.branevel.examine.domain.soap.security.NonPolicySecurityConfig;
import com.branevel.examine.domain.soap.security.OutboundSecurity;
import com.branevel.examine.domain.soap.security.assertions.TimestampAssertion;
import com.branevel.examine.domain.tests.TestSuite;
import com.branevel.examine.domain.tests.TestSuiteManager;
import com.branevel.examine.domain.tests.TestSuiteType;
import com.branevel.examine.ui.projects.ProjectRowData;
import com.branevel.examine.ui.projects.ProjectSearchDialog;
import com.branevel.examine.ui.projects.ProjectsNavTree;
import com.branevel.examine.ui.projects.ProjectsTable;
import com.branevel.examine.ui.projects.ProjectsViewComponent;
import com.branevel.examine.ui.projects.soap.scenario.request.EndpointSelect;
import com.branevel.examine.ui.projects.soap.scenario.security.nonpolicy.OutboundSecurityConfigView;
import com.branevel.examine.ui.projects.soap.scenario.request.RequestTab;
import com.branevel.examine.ui.projects.soap.scenario.request.RequestView;
import com.branevel.examine.ui.projects.soap.scenario.response.ResponseTab;
import com.branevel.examine.ui.projects.soap.scenario.wsdl.WsdlTree;
import com.branevel.examine.ui.projects.soap.scenario.wsdl.WsdlTreeDataSource;
import com.branevel.examine.ui.projects.soap.scenario.wsdl.actions.CreateScenarioAction;
import com.branevel.examine.ui.projects.soap.scenario.wsdl.actions.DeleteScenarioAction;
import com.branevel.examine.ui.projects.soap.scenario.wsdl.actions.RenameScenarioAction;
import com.branevel.examine.ui.utils.FileSelectionDialog;
import com.branevel.examine.ui.utils.FileUploadHandler;
import com.branevel.examine.ui.utils.LinkButton;
import com.branevel.examine.ui.utils.dialogs.InputDialog;
import com.vaadin.event.Action;
import com.vaadin.event.ItemClickEvent;
import com.vaadin.terminal.ApplicationResource;
import com.vaadin.ui.CheckBox;
import com.vaadin.ui.Component;
import com.vaadin.ui.Link;
import com.vaadin.ui.OptionGroup;
import com.vaadin.ui.TabSheet;
import com.vaadin.ui.TextField;
import com.vaadin.ui.Tree;
import com.vaadin.ui.Window;

import java.io.File;
import java.io.FileInputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.cxf.Bus;
import org.apache.cxf.BusFactory;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.web.context.support.XmlWebApplicationContext;

/**
 * SOAP projects through the UI classes, as a logged-in user drives them: the
 * application's Spring configuration over in-memory H2, a started ExamineApp and EchoProvider
 * on 127.0.0.1 serving soap/echo.wsdl.
 */
public class SoapProjectsTest {

    private static XmlWebApplicationContext context;
    /**
     * The TestApp directory where the uploaded WSDL and the zip are written.
     */
    private static File dataDir;
    private static ExamineApp app;
    /**
     * The bus the echo service runs on, kept apart from the app's and shut down after all tests.
     */
    private static Bus serviceBus;
    private static String wsdlUrl;

    @BeforeClass
    public static void start() throws Exception {
        TestApp.startContext("examine-soap-ui");
        context = TestApp.context();
        dataDir = TestApp.dataDir();
        app = TestApp.startApp("admin");

        // Holds the thread's current bus, or null without creating one, so it can be restored
        // after the service bus is created and used for publishing.
        Bus appBus = BusFactory.getThreadDefaultBus(false);
        serviceBus = BusFactory.newInstance().createBus();
        String base = "http://127.0.0.1:" + freePort();
        EchoProvider.publish(serviceBus, "http", "EchoSoap11Port", base + "/echo11", null);
        EchoProvider.publish(serviceBus, "http", "EchoSoap12Port", base + "/echo12", null);
        // Puts the app's bus back as the thread default so the app's own CXF calls do not run on
        // the service bus.
        BusFactory.setThreadDefaultBus(appBus);
        // The WSDL is fetched from the SOAP 1.1 endpoint; a scenario's endpoint is this URL
        // without "?wsdl".
        wsdlUrl = base + "/echo11?wsdl";
    }

    @AfterClass
    public static void stop() {
        // true waits until the service bus has shut down.
        serviceBus.shutdown(true);
        TestApp.stopApp(app);
    }

    @Test
    public void listShowsDetailsSavedSearchRunsAndIsDeletedSelectedProjectIsDeletedAndLeavesItsSuites() throws Exception {
        SoapProject listed = newProject("Listed", wsdlUrl, null, true);
        TestSuiteManager tsMgr = ConfigUtil.get().getBean(TestSuiteManager.class);
        TestSuite suite = tsMgr.createTestSuite("WithListed", TestSuiteType.SOAP);
        // The suite holds one test case from the project's first scenario, so deleting the project
        // must empty it.
        tsMgr.addTestCase(suite.getId(), listed.getScenarios().iterator().next().getTestCase());
        ProjectsViewComponent view = new ProjectsViewComponent();
        // Added to the main window as the app would show it, and removed again at the end of the
        // test.
        app.getMainWindow().addComponent(view);
        ProjectsTable table = first(view, ProjectsTable.class);
        ProjectRowData row = row(table, "Listed");
        assertEquals("admin", row.getOwner());
        assertNotNull(row.getCreated());
        assertNotNull(row.getModified());

        ProjectsNavTree tree = first(view, ProjectsNavTree.class);
        click(tree, ProjectsNavTree.SEARCH);
        ProjectSearchDialog search = window(ProjectSearchDialog.class);
        // First the project name to search for, then the name the search is saved under; the check
        // box saves it.
        fill(search, "Listed", "mine");
        first(search, CheckBox.class).setValue(true);
        button(search, "Search").click();
        SearchFilter saved = filter("mine");
        assertNotNull(saved);
        // Only "Listed" matches, so the table shows one row.
        assertEquals(1, table.getContainerDataSource().size());

        // Clicking the saved filter in the tree applies it before all rows are selected and
        // deleted.
        click(tree, saved);
        table.selectAllRows();
        table.deleteSelectedProjects();
        confirm();
        assertEquals(null, project("Listed"));
        // Deleting the project also takes its scenario's test case out of the suite.
        assertTrue(tsMgr.getTestSuite(suite.getId()).getTestCases().isEmpty());

        // The tree's item-click listener is also its action handler; the first action it offers
        // for a saved filter deletes that filter.
        Action.Handler mgr = (Action.Handler) tree.getListeners(ItemClickEvent.class).iterator().next();
        mgr.handleAction(mgr.getActions(saved, tree)[0], tree, saved);
        assertEquals(null, filter("mine"));
        app.getMainWindow().removeComponent(view);
    }

    @Test
    public void urlProjectWithOneScenarioPerOperationHoldsSampleEnvelopes() throws Exception {
        SoapProject proj = newProject("FromUrl", wsdlUrl, null, true);
        // Two bindings times two operations, echo and ping, give four scenarios.
        assertEquals(4, proj.getScenarios().size());
        SoapScenario echo = scenario(proj, "echo soap11");
        // The sample request for echo holds a count element; the failure message shows the whole
        // envelope.
        assertTrue(echo.getRequest().getRequestEnv(), echo.getRequest().getRequestEnv().contains("<tns:count>"));
        assertTrue(echo.getEndpoints().contains(wsdlUrl.replace("?wsdl", "")));
        // With the scenarios box cleared, the project gets none.
        assertEquals(0, newProject("NoScenarios", wsdlUrl, null, false).getScenarios().size());
    }

    @Test
    public void uploadedWsdlAndWsdlChosenFromZip() throws Exception {
        File wsdl = new File(dataDir, "echo.wsdl");
        FileUtils.copyURLToFile(getClass().getResource("/soap/echo.wsdl"), wsdl);
        // The WSDL uploaded as a file yields one service with both bindings.
        assertEquals(2, newProject("Uploaded", null, wsdl, false).getService().getServiceInfos().get(0).getBindings().size());

        File zip = new File(dataDir, "echo.zip");
        // The zip holds a non-WSDL file, a directory entry and the WSDL inside that directory, so
        // the dialog asks which file to use. Each putNextEntry closes the previous entry.
        ZipOutputStream out = new ZipOutputStream(new java.io.FileOutputStream(zip));
        out.putNextEntry(new ZipEntry("readme.txt"));
        out.write("not a wsdl".getBytes("UTF-8"));
        out.putNextEntry(new ZipEntry("wsdl/"));
        out.putNextEntry(new ZipEntry("wsdl/echo.wsdl"));
        out.write(FileUtils.readFileToByteArray(wsdl));
        out.close();
        openDialog("Zipped", null, zip, false);
        FileSelectionDialog choose = window(FileSelectionDialog.class);
        Tree files = first(choose, Tree.class);
        // Item ids are Files; a copy is iterated so that selecting and clicking may change the
        // tree meanwhile.
        for (Object id : new ArrayList<Object>(files.getItemIds())) {
            if (((File) id).getName().equals("echo.wsdl")) {
                files.select(id);
                click(files, id);
            }
        }
        button(choose, "OK").click();
        assertNotNull(project("Zipped"));
    }

    @Test
    public void switchingBackToUrlAfterAnUploadUsesTheUrlAndEachDialogMakesOneProject() throws Exception {
        SoapProjectDialog dlg = SoapProjectDialog.get();
        app.getMainWindow().addWindow(dlg);
        // A file that is not a WSDL is uploaded first, and then the URL option is chosen again;
        // the project must come from the URL.
        first(dlg, OptionGroup.class).select(NewProjectMainTab.OPT_FILE);
        upload(dlg, new File(dataDir, "nothing-such.wsdl"), "<not-wsdl/>");
        first(dlg, OptionGroup.class).select(NewProjectMainTab.OPT_URL);
        fill(dlg, "BackToUrl", wsdlUrl);
        button(dlg, "OK").click();
        assertNotNull(project("BackToUrl"));
        newProject("Next", wsdlUrl, null, false);
        // Each dialog saved exactly one project: the earlier upload left no second "BackToUrl",
        // and creating "Next" did not repeat it.
        assertEquals(1, count("BackToUrl"));
        assertEquals(1, count("Next"));
    }

    @Test
    public void treeOverviewAndScenarioCreateRenameDeleteOpen() throws Exception {
        SoapProject proj = newProject("Tree", wsdlUrl, null, true);
        SoapProjectView view = new SoapProjectView();
        SoapProjectViewManager.get(view).displayProject(proj);
        WsdlTree tree = first(view, WsdlTree.class);
        // Captions of the service, both bindings, an operation and a scenario.
        for (String caption : new String[] {"EchoService", "EchoSoap11Binding", "EchoSoap12Binding", "echo", "ping soap12"}) {
            assertNotNull(caption, item(tree, caption));
        }
        // The overview's link serves the stored WSDL, whose text must name the SOAP 1.2 binding
        // too.
        ApplicationResource wsdl = (ApplicationResource) first(view, Link.class).getResource();
        assertTrue(IOUtils.toString(wsdl.getStream().getStream(), "UTF-8").contains("EchoSoap12Binding"));

        // Finds the echo operation under the SOAP 1.1 binding; op stays null if none matches.
        Object op = null;
        for (Object id : tree.getChildren(item(tree, "EchoSoap11Binding"))) {
            if ("echo".equals(tree.getItem(id).getItemProperty(WsdlTreeDataSource.Prop.NAME).getValue())) {
                op = id;
            }
        }
        new CreateScenarioAction().handleAction(tree, op);
        // The create action opens a name dialog, found here as a plain Window.
        fill(window(Window.class), "mine");
        button(window(Window.class), "OK").click();
        assertNotNull(scenario(project("Tree"), "mine"));

        new RenameScenarioAction().handleAction(tree, item(tree, "mine"));
        fill(window(Window.class), "yours");
        button(window(Window.class), "OK").click();
        SoapScenario yours = scenario(project("Tree"), "yours");
        assertNotNull(yours);

        click(tree, item(tree, "yours"));
        // Opening the scenario puts its name on a label; the failure message lists all labels.
        assertTrue(all(view, com.vaadin.ui.Label.class).toString(), labels(view).contains("yours"));

        new DeleteScenarioAction().handleAction(tree, item(tree, "yours"));
        confirm();
        assertEquals(null, scenario(project("Tree"), "yours"));
        // Back to the four scenarios made from the operations.
        assertEquals(4, project("Tree").getScenarios().size());
    }

    @Test
    public void openingAScenarioInOneSessionsProjectViewLeavesAnotherSessionsViewAlone() throws Exception {
        SoapProject proj = newProject("TwoSessions", wsdlUrl, null, true);
        SoapProjectView mine = new SoapProjectView();
        SoapProjectViewManager.get(mine).displayProject(proj);
        TestApp.unbind(app); // a request of another session shows the project too, then this session's again
        ExamineApp other = TestApp.startApp("admin");
        SoapProjectView theirs = new SoapProjectView();
        SoapProjectViewManager.get(theirs).displayProject(proj);
        TestApp.unbind(other);
        // Rebinds the first session before its tree is clicked.
        app.transactionStart(app, null);

        WsdlTree tree = first(mine, WsdlTree.class);
        click(tree, item(tree, "echo soap11"));
        assertTrue(labels(mine), labels(mine).contains("echo soap11"));
        // Only the session whose tree was clicked shows the scenario.
        assertFalse(labels(theirs), labels(theirs).contains("echo soap11"));
    }

    @Test
    public void endpointsAddedInTheRequestViewStayThroughTabChangesAndSaves() throws Exception {
        SoapProject proj = newProject("Endpoints", wsdlUrl, null, true);
        SoapProjectView view = new SoapProjectView();
        SoapProjectViewManager.get(view).displayProject(proj);
        WsdlTree tree = first(view, WsdlTree.class);
        click(tree, item(tree, "echo soap11"));
        RequestView request = first(view, RequestView.class);
        addEndpoint(request, "http://127.0.0.1:1/b");
        addEndpoint(request, "http://127.0.0.1:1/c");
        toResponseTabAndBack(view);
        // The scenario's own endpoint plus the two added gives 1 + 2 = 3, kept across a tab change
        // before any save.
        assertEquals(3, first(view, EndpointSelect.class).size());
        view.getBtnSave().click();
        addEndpoint(request, "http://127.0.0.1:1/d");
        toResponseTabAndBack(view);
        // After a save and one more endpoint, 4 survive the tab change, and the next save stores
        // them.
        assertEquals(4, first(view, EndpointSelect.class).size());
        view.getBtnSave().click();
        assertEquals(4, scenario(project("Endpoints"), "echo soap11").getEndpoints().size());
    }

    @Test
    public void scenarioShownAfterOneWithOutboundAssertionsIsSavedWithoutThem() throws Exception {
        SoapProject proj = newProject("OutboundTabs", wsdlUrl, null, true);
        SoapScenarioService scenarios = ConfigUtil.get().getBean(SoapScenarioService.class);
        SoapScenario stamped = scenario(proj, "echo soap11");
        // echo soap11 gets a non-policy config with a timestamp assertion of 300, and echo soap12
        // gets one without outbound security.
        NonPolicySecurityConfig withTimestamp = new NonPolicySecurityConfig("stamped");
        withTimestamp.setOutboundSecurity(new OutboundSecurity());
        withTimestamp.getOutboundSecurity().getSecurityAssertions().add(new TimestampAssertion(300));
        stamped.setSecurityConfig(withTimestamp);
        scenarios.saveScenario(stamped);
        SoapScenario plain = scenario(proj, "echo soap12");
        plain.setSecurityConfig(new NonPolicySecurityConfig("plain"));
        scenarios.saveScenario(plain);

        SoapProjectView view = new SoapProjectView();
        SoapProjectViewManager.get(view).displayProject(project("OutboundTabs"));
        WsdlTree tree = first(view, WsdlTree.class);
        click(tree, item(tree, "echo soap11"));
        // stamped is shown first and plain second, so the outbound view last held stamped's
        // assertions.
        click(tree, item(tree, "echo soap12"));
        first(first(view, OutboundSecurityConfigView.class), CheckBox.class).setValue(true); // Enable request security
        view.getBtnSave().click();
        NonPolicySecurityConfig saved = (NonPolicySecurityConfig) scenarios.getScenario(plain.getId()).getSecurityConfig();
        assertTrue("saved", saved.isOutboundSecurityEnabled());
        // plain is saved with outbound security on but with none of stamped's assertions.
        assertTrue(saved.getOutboundSecurity().getSecurityAssertions().isEmpty());
    }

    // --- helpers: a user's clicks on the windows the code opens

    private static SoapProject newProject(String name, String url, File upload, boolean scenarios) throws Exception {
        // Returns null when the dialog did not create a project of that name.
        openDialog(name, url, upload, scenarios);
        return project(name);
    }

    private static void openDialog(String name, String url, File upload, boolean scenarios) throws Exception {
        SoapProjectDialog dlg = SoapProjectDialog.get();
        app.getMainWindow().addWindow(dlg);
        // On the file route the file option is chosen, the existing file is uploaded as it is and
        // only the name is filled; the URL route fills the name and then the URL.
        if (upload != null) {
            first(dlg, OptionGroup.class).select(NewProjectMainTab.OPT_FILE);
            upload(dlg, upload, null);
            fill(dlg, name);
        } else {
            fill(dlg, name, url);
        }
        // The check box asks for a scenario per operation.
        first(dlg, CheckBox.class).setValue(scenarios);
        button(dlg, "OK").click();
    }

    /** What the Upload component does with a file the user picked. */
    private static void upload(Window dlg, File file, String text) throws Exception {
        // With text, the file is written first; with null, the file is uploaded as it already is.
        if (text != null) {
            FileUtils.writeStringToFile(file, text, "UTF-8");
        }
        FileUploadHandler handler = first(dlg, NewProjectMainTab.class).getUploadReceiver();
        OutputStream out = handler.receiveUpload(file.getName(), "application/octet-stream");
        IOUtils.copy(new FileInputStream(file), out);
        handler.uploadSucceeded(null);
    }

    private static SoapProject project(String name) {
        for (SoapProject proj : projects().getProjectsForUser("admin")) {
            if (proj.getProjectDetail().getName().equals(name)) {
                return proj;
            }
        }
        // Returns null rather than failing, so tests can assert that a project is gone.
        return null;
    }

    /**
     * Counts the projects of that name, so a duplicate made by one dialog shows as 2.
     */
    private static int count(String name) {
        int n = 0;
        for (SoapProject proj : projects().getProjectsForUser("admin")) {
            n += proj.getProjectDetail().getName().equals(name) ? 1 : 0;
        }
        return n;
    }

    private static SoapScenario scenario(SoapProject proj, String name) {
        for (SoapScenario sc : proj.getScenarios()) {
            if (sc.getName().equals(name)) {
                return sc;
            }
        }
        return null;
    }

    private static SearchFilter filter(String name) {
        for (SearchFilter f : ConfigUtil.get().getBean(SearchFilterService.class).getSearchFilters("admin")) {
            if (name.equals(f.getSearchName())) {
                return f;
            }
        }
        return null;
    }

    private static ProjectRowData row(ProjectsTable table, String name) {
        for (Object id : table.getItemIds()) {
            if (name.equals(((ProjectRowData) id).getName())) {
                return (ProjectRowData) id;
            }
        }
        throw new AssertionError("no row " + name);
    }

    /**
     * Matches on the WSDL tree's NAME property, and returns null if no item has the caption.
     */
    private static Object item(Tree tree, String caption) {
        for (Object id : tree.getItemIds()) {
            if (caption.equals(tree.getItem(id).getItemProperty(WsdlTreeDataSource.Prop.NAME).getValue())) {
                return id;
            }
        }
        return null;
    }

    /**
     * Joins every label's value with '|' so one contains check searches all of them; labels A and
     * B give "A|B|".
     */
    private static String labels(Component root) {
        StringBuilder text = new StringBuilder();
        for (com.vaadin.ui.Label label : all(root, com.vaadin.ui.Label.class)) {
            text.append(label.getValue()).append('|');
        }
        return text.toString();
    }

    /** Clicks the request view's add-endpoint button and types the endpoint into its dialog. */
    private static void addEndpoint(RequestView request, String ep) {
        // The second LinkButton in the request view adds an endpoint, and its InputDialog takes
        // the URL.
        all(request, LinkButton.class).get(1).click();
        InputDialog dlg = window(InputDialog.class);
        dlg.getTextField().setValue(ep);
        dlg.getOkButton().click();
    }

    private static void toResponseTabAndBack(SoapProjectView view) {
        // The response tab's parent is the tab sheet; selecting it and then the request tab again
        // shows whether unsaved endpoints survive.
        TabSheet tabs = (TabSheet) first(view, ResponseTab.class).getParent();
        tabs.setSelectedTab(first(view, ResponseTab.class));
        tabs.setSelectedTab(first(view, RequestTab.class));
    }

    private static SoapProjectsService projects() {
        return ConfigUtil.get().getBean(SoapProjectsService.class);
    }

    /** Types the values into the window's text fields in order. */
    private static void fill(Window dlg, String... values) {
        // No value is skipped here: value i goes into field i in component order.
        List<TextField> fields = all(dlg, TextField.class);
        for (int i = 0; i < values.length; i++) {
            fields.get(i).setValue(values[i]);
        }
    }
}
