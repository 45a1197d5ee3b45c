/*
 * Starts the named "examine-schema-ui" context and an application for "admin" once per class. The
 * test stores a schema record through SchemaInfoService and builds two AssertSchemaComponent
 * instances. Clicking Configure on one opens a SchemaListDialog as a child window of the main
 * window. A SchemaUploadedEvent carrying the stored schema's id is fired, and OK is pressed. The
 * assertions check that only the component that opened the dialog receives the schema and that the
 * dialog window has closed.
 */
package com.branevel.examine.ui.tests.asserts.schema;

import static com.branevel.examine.TestApp.button;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.branevel.examine.ExamineApp;
import com.branevel.examine.TestApp;
import com.branevel.examine.config.ConfigUtil;
import com.branevel.examine.domain.schemas.SchemaInfo;
import com.branevel.examine.domain.schemas.SchemaInfoService;
import com.branevel.examine.domain.tests.assertions.AssertSchemaValidity;
import com.branevel.examine.ui.schemas.SchemaUploadedEvent;

import java.io.File;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.web.context.support.XmlWebApplicationContext;

/**
 * The schema assertion of a test case, as a logged-in user configures it: the application's Spring
 * configuration over in-memory H2 and a started ExamineApp.
 */
public class AssertSchemaComponentTest {

    private static XmlWebApplicationContext context;
    private static File dataDir;
    private static ExamineApp app;

    @BeforeClass
    public static void start() throws Exception {
        TestApp.startContext("examine-schema-ui");
        context = TestApp.context();
        dataDir = TestApp.dataDir();
        app = TestApp.startApp("admin");
    }

    @AfterClass
    public static void stop() {
        TestApp.stopApp(app);
    }

    @Test
    public void aSchemaChosenInOneAssertionsDialogReachesThatAssertionOnly() {
        SchemaInfo xsd = new SchemaInfo();
        xsd.setName("echo.xsd");
        xsd.setUserName("admin");
        xsd.setSchemaFilePath(new File(dataDir, "echo.xsd").getPath());
        // Reassigned to the stored record so that xsd.getId() holds the id the event below
        // carries.
        xsd = ConfigUtil.get().getBean(SchemaInfoService.class).saveSchemaInfo(xsd);
        AssertSchemaComponent chosen = new AssertSchemaComponent();
        AssertSchemaComponent other = new AssertSchemaComponent();

        button(chosen, "Configure").click();
        // With a single dialog open, the first child window is that dialog.
        SchemaListDialog dlg = (SchemaListDialog) app.getMainWindow().getChildWindows().iterator().next();
        // Both components exist while this event is fired, so the assertions show that the dialog
        // routes the schema only to its own assertion.
        ExamineApp.get().getEventRouter().fire(new SchemaUploadedEvent(xsd.getId()));
        button(dlg, "OK").click();

        assertEquals(1, ((AssertSchemaValidity) chosen.getAssertion()).getSchemas().size());
        assertTrue(((AssertSchemaValidity) other.getAssertion()).getSchemas().isEmpty());
        // No child window remains, which shows that OK closed the dialog.
        assertTrue(app.getMainWindow().getChildWindows().isEmpty());
    }
}
