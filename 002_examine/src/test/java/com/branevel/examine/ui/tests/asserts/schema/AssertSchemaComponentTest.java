package com.branevel.examine.ui.tests.asserts.schema;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.branevel.examine.ExamineApp;
import com.branevel.examine.config.ConfigUtil;
import com.branevel.examine.domain.schemas.SchemaInfo;
import com.branevel.examine.domain.schemas.SchemaInfoService;
import com.branevel.examine.domain.tests.assertions.AssertSchemaValidity;
import com.branevel.examine.domain.users.UserUtils;
import com.branevel.examine.ui.schemas.SchemaUploadedEvent;
import com.vaadin.service.ApplicationContext;
import com.vaadin.terminal.ApplicationResource;
import com.vaadin.ui.Button;
import com.vaadin.ui.Component;
import com.vaadin.ui.ComponentContainer;
import com.vaadin.ui.Window;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.Properties;

import org.apache.commons.io.FileUtils;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.core.io.FileSystemResourceLoader;
import org.springframework.mock.web.MockServletContext;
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
        dataDir = Files.createTempDirectory("examine-schema").toFile();
        System.setProperty("examine.data.dir", dataDir.getAbsolutePath());
        System.setProperty("examine.db.url", "jdbc:h2:mem:examine-schema-ui;DB_CLOSE_DELAY=-1");
        context = new XmlWebApplicationContext();
        context.setServletContext(new MockServletContext("src/main/webapp", new FileSystemResourceLoader()));
        context.setConfigLocation("classpath:spring/applicationContext.xml");
        context.refresh();
        UserUtils.setRunAsUser("admin");
        app = new ExamineApp();
        app.start(new URL("http://127.0.0.1/"), new Properties(), new TestAppContext());
    }

    @AfterClass
    public static void stop() {
        app.transactionEnd(app, null);
        context.close();
        System.clearProperty("examine.data.dir");
        System.clearProperty("examine.db.url");
        FileUtils.deleteQuietly(dataDir);
    }

    @Test
    public void aSchemaChosenInOneAssertionsDialogReachesThatAssertionOnly() {
        SchemaInfo xsd = new SchemaInfo();
        xsd.setName("echo.xsd");
        xsd.setUserName("admin");
        xsd.setSchemaFilePath(new File(dataDir, "echo.xsd").getPath());
        xsd = ConfigUtil.get().getBean(SchemaInfoService.class).saveSchemaInfo(xsd);
        AssertSchemaComponent chosen = new AssertSchemaComponent();
        AssertSchemaComponent other = new AssertSchemaComponent();

        button(chosen, "Configure").click();
        SchemaListDialog dlg = (SchemaListDialog) app.getMainWindow().getChildWindows().iterator().next();
        ExamineApp.get().getEventRouter().fire(new SchemaUploadedEvent(xsd.getId()));
        button(dlg, "OK").click();

        assertEquals(1, ((AssertSchemaValidity) chosen.getAssertion()).getSchemas().size());
        assertTrue(((AssertSchemaValidity) other.getAssertion()).getSchemas().isEmpty());
        assertTrue(app.getMainWindow().getChildWindows().isEmpty());
    }

    private static Button button(Component root, String caption) {
        if (root instanceof Button && caption.equals(((Button) root).getCaption())) {
            return (Button) root;
        }
        if (root instanceof ComponentContainer) {
            Iterator<Component> it = ((ComponentContainer) root).getComponentIterator();
            while (it.hasNext()) {
                Button found = button(it.next(), caption);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** What the servlet gives the application: nothing more is used here. */
    private static class TestAppContext implements ApplicationContext {
        public File getBaseDirectory() { return dataDir; }
        public Collection<com.vaadin.Application> getApplications() { return Collections.emptyList(); }
        public void addTransactionListener(TransactionListener listener) { }
        public void removeTransactionListener(TransactionListener listener) { }
        public String generateApplicationResourceURL(ApplicationResource resource, String urlKey) { return urlKey; }
        public boolean isApplicationResourceURL(URL context, String relativeUri) { return false; }
        public String getURLKey(URL context, String relativeUri) { return null; }
    }
}
