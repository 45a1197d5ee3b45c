/*
 * Drives REST projects through the UI classes as the admin user would: it fills dialogs and clicks
 * OK, handles tree context-menu actions and fires events on the application's event router. It
 * then reads the outcome back from RestProjectsService and RestResourceService. All tests share
 * one Spring context, one started app and a local HttpServer that records each request as "path
 * body" in received, and runs are checked against that list. Views a test opens are closed with
 * CloseRestProjectViewEvent so they stop acting on later tests' events. Project names are unique
 * per user, so each test uses its own names.
 */
package com.branevel.examine.ui.projects.rest;

import static com.branevel.examine.TestApp.all;
import static com.branevel.examine.TestApp.first;
import static com.branevel.examine.TestApp.button;
import static com.branevel.examine.TestApp.confirm;
import static com.branevel.examine.TestApp.window;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.branevel.examine.ExamineApp;
import com.branevel.examine.TestApp;
import com.branevel.examine.config.ConfigUtil;
import com.branevel.examine.domain.exceptions.EventNotSubscribedException;
import com.branevel.examine.domain.http.HttpAuthInfo;
import com.branevel.examine.domain.http.HTTPAuthType;
import com.branevel.examine.domain.exceptions.DuplicateProjectException;
import com.branevel.examine.domain.rest.HttpMethod;
import com.branevel.examine.domain.rest.RestProject;
import com.branevel.examine.domain.rest.RestProjectsService;
import com.branevel.examine.domain.rest.RestResource;
import com.branevel.examine.domain.rest.RestResourceBuilder;
import com.branevel.examine.domain.rest.RestResourceService;
import com.branevel.examine.domain.rest.test.RestTestCase;
import com.branevel.examine.domain.tests.TestCase;
import com.branevel.examine.domain.tests.TestSuite;
import com.branevel.examine.domain.tests.TestSuiteManager;
import com.branevel.examine.domain.tests.TestSuiteType;
import com.branevel.examine.ui.projects.AttachmentUploadWindow;
import com.branevel.examine.ui.projects.AttachmentsTable;
import com.branevel.examine.ui.projects.events.CloseRestProjectViewEvent;
import com.branevel.examine.ui.projects.events.rest.CreateRootResourceEvent;
import com.branevel.examine.ui.projects.events.rest.DeleteCurrentTreeItemEvent;
import com.branevel.examine.ui.projects.events.rest.DisplayResourceEvent;
import com.branevel.examine.ui.projects.events.rest.SaveRestResourceEvent;
import com.branevel.examine.ui.projects.rest.actions.DeleteAction;
import com.branevel.examine.ui.projects.rest.actions.ExecuteAction;
import com.branevel.examine.ui.projects.rest.actions.NewSubResourceAction;
import com.branevel.examine.ui.projects.rest.actions.ResourceTreeActionHandler;
import com.branevel.examine.ui.projects.rest.config.message.FormComponent;
import com.branevel.examine.ui.projects.rest.config.message.RequestAttachmentsTab;
import com.branevel.examine.ui.utils.PropertiesTable;
import com.branevel.examine.ui.utils.tree.TreeItem;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.vaadin.ui.TextField;
import com.vaadin.ui.Upload;
import com.vaadin.ui.Window;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.io.IOUtils;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.web.context.support.XmlWebApplicationContext;

/**
 * REST projects, and runs of the shown resource against a REST service on
 * 127.0.0.1, through the UI classes, as a logged-in user drives them: the application's Spring
 * configuration over in-memory H2 and a started ExamineApp.
 */
public class RestProjectsTest {

    private static XmlWebApplicationContext context;
    private static ExamineApp app;
    /** A REST service on 127.0.0.1 that keeps the path and body of every request it gets. */
    private static HttpServer server;
    private static String baseUrl;
    /**
     * Filled from the server's handler thread and read and cleared from the test thread, hence the
     * synchronized wrapper; an entry looks like "/other own=1".
     */
    private static final List<String> received = Collections.synchronizedList(new ArrayList<String>());

    @BeforeClass
    public static void start() throws Exception {
        TestApp.startContext("examine-rest-ui");
        context = TestApp.context();
        app = TestApp.startApp("admin");
        // Binds to a free port on loopback; a backlog of 0 lets the system choose its default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", TestApp.freePort()), 0);
        server.createContext("/", new HttpHandler() {
            public void handle(HttpExchange ex) throws IOException {
                received.add(ex.getRequestURI() + " " + IOUtils.toString(ex.getRequestBody(), "UTF-8"));
                // Status 200 with length -1 sends no response body; the runs only need the request
                // to be recorded.
                ex.sendResponseHeaders(200, -1);
                ex.close();
            }
        });
        server.start();
        // Taken from the bound address so post() can point resources at this server.
        baseUrl = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @AfterClass
    public static void stop() {
        // A delay of 0 stops the server at once, before the app is shut down.
        server.stop(0);
        TestApp.stopApp(app);
    }

    @Test
    public void createsProjectWithItsRootResource() {
        // With true, creating the project leaves a RootResourceDialog open, which the next line
        // fills with name, base URL and path; port 1 is never contacted here.
        new RestProjectDialogController().createProject("Shop", true);
        fillAndOk(window(RootResourceDialog.class), "items", "http://127.0.0.1:1", "/api/items");

        RestProject proj = project("Shop");
        assertEquals(1, proj.getResources().size());
        RestResource root = proj.getResources().iterator().next();
        assertTrue(root.isRootResource());
        assertEquals("/api/items", root.getCurrentUri());
        // Closes the view that the creation opened, so it stops acting on later events.
        ExamineApp.get().getEventRouter().fire(new CloseRestProjectViewEvent());
    }

    @Test
    public void projectNamesAreUniquePerUserAndRootResourceNeedsNameAndBaseUrl() {
        new RestProjectDialogController().createProject("Unique", false);
        // The project is created without the dialog; the controller now sees the name as taken,
        // and a second save through the service must throw DuplicateProjectException.
        assertTrue(new RestProjectDialogController().isProjectWithNameAlreadyPresent("Unique"));
        try {
            projects().saveProject(new RestProject("Unique"), "admin");
            fail("a second project of the same name must be refused");
        } catch (DuplicateProjectException expected) {
            // refused
        }

        // the new project is shown; its "Add root resource"
        ExamineApp.get().getEventRouter().fire(new CreateRootResourceEvent());
        RootResourceDialog dlg = window(RootResourceDialog.class);
        // With an empty name and base URL, OK must neither save a resource nor close the dialog.
        fillAndOk(dlg, "", "", "/x");
        assertTrue("the dialog stays open", app.getMainWindow().getChildWindows().contains(dlg));
        assertTrue(project("Unique").getResources().isEmpty());
        // The dialog stayed open, so it is removed by hand before the view is closed.
        app.getMainWindow().removeWindow(dlg);
        ExamineApp.get().getEventRouter().fire(new CloseRestProjectViewEvent());
    }

    @Test
    public void browsesRenamesAndClosesTheProject() {
        RestProject proj = newProject("Browse", "a", "b");
        RestProjectView view = open(proj);
        ResourceTree tree = first(view, ResourceTree.class);
        // One node for the project plus one per root resource: 1 + 2 = 3. Right after opening, the
        // project node is the selection.
        assertEquals(3, tree.getItemIds().size());
        assertEquals("Browse", treeItem(tree, tree.getValue()).getName());

        RestProjectDetailsView details = first(view, RestProjectDetailsView.class);
        first(details, TextField.class).setValue("Browsed");
        button(details, "Save").click();
        assertEquals("Browsed", projects().getProject(proj.getId()).getProjectDetail().getName());
        // Saving the details renames both the stored project and the selected tree node.
        assertEquals("Browsed", treeItem(tree, tree.getValue()).getName());

        ExamineApp.get().getEventRouter().fire(new CloseRestProjectViewEvent());
        // Once the view is closed nothing is subscribed to the event, so the router throws
        // EventNotSubscribedException.
        try {
            ExamineApp.get().getEventRouter().fire(new CreateRootResourceEvent());
            fail("a closed view must not act on events");
        } catch (EventNotSubscribedException expected) {
            // unsubscribed
        }
    }

    @Test
    public void addsRootAndSubResourceDeletesResourceAndProject() {
        RestProject proj = newProject("Tree", "a");
        RestProjectView view = open(proj);
        ResourceTree tree = first(view, ResourceTree.class);

        // "Add root resource" right after opening acts on the project node
        ExamineApp.get().getEventRouter().fire(new CreateRootResourceEvent());
        fillAndOk(window(RootResourceDialog.class), "orders", "http://127.0.0.1:1", "/orders");
        // The existing root "a" plus the new "orders"; the new node becomes the tree's selection.
        assertEquals(2, project("Tree").getResources().size());
        Object ordersId = tree.getValue();
        assertEquals("orders", treeItem(tree, ordersId).getName());

        // the context menu's Run shows and runs the clicked resource, not the one shown
        Object aId = tree.getItemIds().toArray()[1];
        new ResourceTreeActionHandler().handleAction(new ExecuteAction(), tree, aId);
        // Run opens an ExecuteRestResourceWindow; it is removed before the check that the clicked
        // node became the selection.
        app.getMainWindow().removeWindow(window(ExecuteRestResourceWindow.class));
        assertEquals("a", treeItem(tree, tree.getValue()).getName());

        // the tree's context menu on "orders"
        new ResourceTreeActionHandler().handleAction(new NewSubResourceAction(), tree, ordersId);
        // The first field is skipped, and "order" and the path "{id}" go into the next two. The
        // new sub-resource is selected afterwards, and its tree item's data is its resource id.
        fillAndOk(window(SubResourceDialog.class), null, "order", "{id}");
        Long subId = (Long) treeItem(tree, tree.getValue()).getData();
        RestResource sub = resources().getResource(subId);
        assertEquals("orders", sub.getParentResource().getName());

        // the resource view's Delete acts on the resource shown
        ExamineApp.get().getEventRouter().fire(new DeleteCurrentTreeItemEvent());
        // Accepts the confirmation that Delete asks for; after the deletion the selection returns
        // to the parent "orders".
        confirm();
        assertNull(resources().getResource(subId));
        assertEquals("orders", treeItem(tree, tree.getValue()).getName());

        // Once the project's node is selected, the same event deletes the whole project.
        tree.select(tree.rootItemIds().iterator().next());
        ExamineApp.get().getEventRouter().fire(new DeleteCurrentTreeItemEvent());
        confirm();
        assertNull(projects().getProject(proj.getId()));
    }

    @Test
    public void deletingAResourceOrProjectTakesTheirTestCasesOutOfTheirSuites() {
        RestProject proj = newProject("Suited", "gone", "kept");
        // Because of the child under "gone", deleting "gone" must also take the child's test case
        // out of the suite.
        RestResource child = new RestResourceBuilder().buildSubResource(byName(proj, "gone"), "child", "/c", HttpMethod.GET);
        child = resources().saveResource(child);
        TestSuiteManager tsMgr = ConfigUtil.get().getBean(TestSuiteManager.class);
        TestSuite suite = tsMgr.createTestSuite("WithGone", TestSuiteType.REST);
        // Resources are reloaded so each test case comes from the stored resource; the suite then
        // holds three cases: gone, child and kept.
        tsMgr.addTestCase(suite.getId(), resources().getResource(byName(proj, "gone").getId()).getTestCase());
        tsMgr.addTestCase(suite.getId(), resources().getResource(child.getId()).getTestCase());
        tsMgr.addTestCase(suite.getId(), resources().getResource(byName(proj, "kept").getId()).getTestCase());

        ResourceTree tree = first(open(proj), ResourceTree.class);
        // Only the "gone" node gets the Delete action, and one confirmation follows the loop.
        for (Object id : tree.getItemIds()) {
            if ("gone".equals(treeItem(tree, id).getName())) {
                new ResourceTreeActionHandler().handleAction(new DeleteAction(), tree, id);
            }
        }
        confirm();
        // Of the three cases only kept's is left, since gone and its child went with the resource.
        assertEquals(1, project("Suited").getResources().size());
        Set<TestCase> left = tsMgr.getTestSuite(suite.getId()).getTestCases();
        assertEquals(1, left.size());
        assertEquals("kept", ((RestTestCase) left.iterator().next()).getResource().getName());

        // the project node's Delete
        new ResourceTreeActionHandler().handleAction(new DeleteAction(), tree, tree.rootItemIds().iterator().next());
        confirm();
        assertNull(projects().getProject(proj.getId()));
        assertTrue(tsMgr.getTestSuite(suite.getId()).getTestCases().isEmpty());
    }

    @Test
    public void savedResourceReopensAsSavedAndKeepsItsOwnFormValues() {
        RestProject proj = newProject("Edit", "form", "json");
        RestResource form = byName(proj, "form");
        RestResource json = byName(proj, "json");
        // form gets form-encoded values and basic auth, and json gets a body; both are stored
        // before being shown.
        form.setContentType("application/x-www-form-urlencoded");
        form.getRequest().getFormParamValues().put("color", "red");
        form.getRequest().getHttpConfig().setAuthEnabled(true);
        form.getRequest().getHttpConfig().setAuthInfo(new HttpAuthInfo("bob", "secret", true, HTTPAuthType.BASIC));
        resources().saveResource(form);
        json.setContentType("application/json");
        json.getRequest().setBody("{\"a\":1}");
        resources().saveResource(json);

        // The view is used without a project view; the save event saves the resource it displays,
        // from the values its forms hold.
        ResourceDetailsView view = new ResourceDetailsView();
        view.display(resources().getResource(form.getId()));
        ExamineApp.get().getEventRouter().fire(new SaveRestResourceEvent());
        RestResource savedForm = resources().getResource(form.getId());
        // Form values and auth settings come back unchanged after a display-and-save round trip.
        assertEquals("red", savedForm.getRequest().getFormParamValues().get("color"));
        assertEquals("bob", savedForm.getRequest().getHttpConfig().getAuthInfo().getUserName());
        assertTrue(savedForm.getRequest().getHttpConfig().isAuthEnabled());

        // the next resource shown is saved with its own (no) form values
        view.display(resources().getResource(json.getId()));
        // For a JSON content type the form editor is disabled.
        assertFalse(first(view, FormComponent.class).isEnabled());
        ExamineApp.get().getEventRouter().fire(new SaveRestResourceEvent());
        RestResource savedJson = resources().getResource(json.getId());
        // Saving json after form was shown must not carry "color" over, and its body stays as
        // stored.
        assertTrue(savedJson.getRequest().getFormParamValues().isEmpty());
        assertEquals("{\"a\":1}", savedJson.getRequest().getBody());
        view.closeView();
    }

    @Test
    public void formPostAfterAProjectWasDeletedSendsTheRowsOnScreenAndEachResourceItsOwn() throws Exception {
        // A project is first deleted from its view, the case this test covers; the helper also
        // clears received.
        deleteAProjectFromItsView();
        RestProject proj = newProject("Posted", "forms", "other");
        RestResource forms = post(byName(proj, "forms"), "application/x-www-form-urlencoded");
        RestResource other = byName(proj, "other");
        // other's form value is stored rather than typed, so its run must send just own=1.
        other.getRequest().getFormParamValues().put("own", "1");
        post(other, "application/x-www-form-urlencoded");

        RestProjectView view = open(proj);
        show(forms);
        // The two rows are typed only into the form of the shown forms resource.
        typeRow(first(view, FormComponent.class), "city", "Oslo");
        typeRow(first(view, FormComponent.class), "zip", "0150");
        runShown(view);
        show(other);
        runShown(view);
        // One request per run: the first carries the typed rows of forms, the second other's
        // stored value.
        assertEquals(2, received.size());
        assertTrue(received.get(0), received.get(0).startsWith("/forms "));
        // Parameter order is not fixed, so the body after "/forms " is split on & and compared as
        // a set.
        assertEquals(new HashSet<String>(Arrays.asList("city=Oslo", "zip=0150")),
            new HashSet<String>(Arrays.asList(received.get(0).substring("/forms ".length()).split("&"))));
        assertEquals("/other own=1", received.get(1));
        ExamineApp.get().getEventRouter().fire(new CloseRestProjectViewEvent());
    }

    @Test
    public void multipartFormPostAfterAProjectWasDeletedCarriesTheFormValueAndTheFile() throws Exception {
        deleteAProjectFromItsView();
        RestProject proj = newProject("Upload", "up");
        RestResource up = post(byName(proj, "up"), "multipart/form-data");

        RestProjectView view = open(proj);
        show(up);
        typeRow(first(view, FormComponent.class), "city", "Oslo");
        upload(view, "note.txt", "hello file");
        runShown(view);
        assertEquals(1, received.size());
        String body = received.get(0);
        // The multipart body must hold the city part with its value and the uploaded file's text.
        assertTrue(body, body.contains("name=\"city\"") && body.contains("Oslo") && body.contains("hello file"));
        ExamineApp.get().getEventRouter().fire(new CloseRestProjectViewEvent());
    }

    @Test
    public void attachmentUploadedInOneProjectViewIsAddedToThatViewAlone() throws Exception {
        RestProject mineProj = newProject("AttachMine", "a");
        RestProjectView mine = open(mineProj);
        show(post(byName(mineProj, "a"), "multipart/form-data"));
        RestProject otherProj = newProject("AttachOther", "b");
        RestProjectView other = open(otherProj);
        show(post(byName(otherProj, "b"), "multipart/form-data"));
        upload(mine, "mine.txt", "mine");
        // Only the view whose Add was clicked lists the attachment: one row in mine, none in
        // other.
        assertEquals(1, first(first(mine, RequestAttachmentsTab.class), AttachmentsTable.class).size());
        assertEquals(0, first(first(other, RequestAttachmentsTab.class), AttachmentsTable.class).size());
        // other is closed through its own handler before the event is fired for the view still
        // open.
        other.handleCloseRestProjectView(new CloseRestProjectViewEvent());
        ExamineApp.get().getEventRouter().fire(new CloseRestProjectViewEvent());
    }

    // --- helpers: a user's clicks on the windows the code opens

    /** Clicks Add of the view's request attachments and uploads a text file through the window it opens. */
    private static void upload(RestProjectView view, String name, String text) throws IOException {
        // Add opens an AttachmentUploadWindow, and its Upload's receiver takes the bytes as a real
        // upload would.
        button(first(view, RequestAttachmentsTab.class), "Add").click();
        AttachmentUploadWindow win = window(AttachmentUploadWindow.class);
        Upload upload = first(win, Upload.class);
        OutputStream out = upload.getReceiver().receiveUpload(name, "text/plain");
        IOUtils.write(text, out, "UTF-8");
        out.close();
        // The length passed is text.length(), which equals the byte count only because the texts
        // used are plain ASCII; "hello file" gives 10.
        win.uploadSucceeded(new Upload.SucceededEvent(upload, name, "text/plain", text.length()));
    }

    /** Opens a project and deletes it with its tree's context menu, as a user tidying up would. */
    private static void deleteAProjectFromItsView() {
        // nanoTime makes the name unique, since project names may not repeat for a user and two
        // tests call this helper.
        ResourceTree tree = first(open(newProject("Deleted" + System.nanoTime(), "x")), ResourceTree.class);
        new ResourceTreeActionHandler().handleAction(new DeleteAction(), tree, tree.rootItemIds().iterator().next());
        confirm();
        // Clears requests from earlier tests so the size checks count only this test's runs.
        received.clear();
    }

    /** Makes the resource a POST of the given type to the local service. */
    private static RestResource post(RestResource res, String contentType) {
        // Points the resource at the local server and saves it; callers go on with the returned
        // saved resource.
        res.setBaseUrl(baseUrl);
        res.setMethod(HttpMethod.POST);
        res.setContentType(contentType);
        return resources().saveResource(res);
    }

    /** What a click on the resource's tree node does. */
    private static void show(RestResource res) {
        // Reloads the resource so the event carries its stored state.
        ExamineApp.get().getEventRouter().fire(new DisplayResourceEvent(resources().getResource(res.getId())));
    }

    /** Clicks the form's Add and types the name and value into the new row. */
    private static void typeRow(FormComponent form, String name, String value) {
        button(form, "Add").click();
        PropertiesTable tbl = form.getTable();
        // Add appends the row, so the last item is the one just made; its name and value cells
        // hold TextFields.
        Object row = tbl.lastItemId();
        ((TextField) tbl.getItem(row).getItemProperty(PropertiesTable.PROP_NAME).getValue()).setValue(name);
        ((TextField) tbl.getItem(row).getItemProperty(PropertiesTable.PROP_VAL).getValue()).setValue(value);
    }

    /** Clicks the shown resource's Run and waits until every run it started has finished. */
    private static void runShown(RestProjectView view) throws InterruptedException {
        button(view, "Run").click();
        // Polls up to 300 times at 100 ms, about 30 seconds; the run counts as finished once no
        // ExecuteRestResourceWindow is a child of the main window.
        for (int i = 0; i < 300; i++) {
            // The child windows are read while holding the application's lock, so the check does
            // not interleave with changes made under that lock.
            synchronized (app) {
                boolean running = false;
                for (Window win : app.getMainWindow().getChildWindows()) {
                    running |= win instanceof ExecuteRestResourceWindow;
                }
                if (!running) {
                    return;
                }
            }
            Thread.sleep(100);
        }
        // Reached only if a run window stayed open through all 300 polls.
        fail("the run did not finish");
    }

    /**
     * The project is saved first with admin as owner. Each name then becomes a GET root resource
     * on port 1 with the path "/" plus the name, so "a" gives "/a". updateProject returns the
     * stored project with its resources.
     */
    private static RestProject newProject(String name, String... roots) {
        RestProject proj = new RestProject(name);
        proj.getProjectDetail().setOwner("admin");
        projects().saveProject(proj, "admin");
        for (String root : roots) {
            RestResource res = new RestResourceBuilder().buildRootResource(root, "http://127.0.0.1:1", "/" + root, HttpMethod.GET);
            proj.addResource(res);
            resources().saveResource(res);
        }
        return projects().updateProject(proj);
    }

    private static RestResource byName(RestProject proj, String name) {
        for (RestResource res : proj.getResources()) {
            if (res.getName().equals(name)) {
                return res;
            }
        }
        // An unknown name fails the test rather than returning null.
        throw new AssertionError(name);
    }

    private static RestProjectView open(RestProject proj) {
        RestProjectView view = new RestProjectView();
        view.displayProject(proj);
        return view;
    }

    /**
     * Looks the project up by name among admin's projects and fails the test when none matches.
     */
    private static RestProject project(String name) {
        for (RestProject proj : projects().getProjectsForUser("admin")) {
            if (proj.getProjectDetail().getName().equals(name)) {
                return proj;
            }
        }
        throw new AssertionError("no project " + name);
    }

    private static RestProjectsService projects() {
        return ConfigUtil.get().getBean(RestProjectsService.class);
    }

    private static RestResourceService resources() {
        return ConfigUtil.get().getBean(RestResourceService.class);
    }

    private static TreeItem treeItem(ResourceTree tree, Object itemId) {
        // Each tree item keeps its TreeItem under the "prop.item" property.
        return (TreeItem) tree.getItem(itemId).getItemProperty("prop.item").getValue();
    }

    /** Types the values into the dialog's text fields in order (null skips one) and clicks OK. */
    private static void fillAndOk(Window dlg, String... values) {
        // Fields come in the dialog's component order, and value i goes into field i. A null value
        // leaves its field untouched, and more values than fields would throw
        // IndexOutOfBoundsException.
        List<TextField> fields = all(dlg, TextField.class);
        for (int i = 0; i < values.length; i++) {
            if (values[i] != null) {
                fields.get(i).setValue(values[i]);
            }
        }
        button(dlg, "OK").click();
    }
}
