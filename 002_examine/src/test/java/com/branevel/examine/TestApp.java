package com.branevel.examine;

import com.branevel.examine.domain.events.EventBus;
import com.branevel.examine.domain.users.UserUtils;
import com.vaadin.ui.Window;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.springframework.core.io.FileSystemResourceLoader;
import org.springframework.mock.web.MockServletContext;
import org.springframework.web.context.support.XmlWebApplicationContext;

/**
 * For tests of the tools: the application's own Spring configuration over in-memory H2 (as in
 * SpringConfigurationTest), and an ExamineApp bound to the test thread with its event bus and a
 * main window, as a Vaadin request would have it.
 */
public final class TestApp {

    private static XmlWebApplicationContext context;
    private static File dataDir;

    private TestApp() {
    }

    public static void startContext() throws Exception {
        dataDir = Files.createTempDirectory("examine-test").toFile();
        System.setProperty("examine.data.dir", dataDir.getAbsolutePath());
        System.setProperty("examine.db.url", "jdbc:h2:mem:examine-test;DB_CLOSE_DELAY=-1");
        context = new XmlWebApplicationContext();
        context.setServletContext(new MockServletContext("src/main/webapp", new FileSystemResourceLoader()));
        context.setConfigLocation("classpath:spring/applicationContext.xml");
        context.refresh();
    }

    public static void stopContext() {
        if (context != null) {
            context.close();
            context = null;
        }
        System.clearProperty("examine.data.dir");
        System.clearProperty("examine.db.url");
        FileUtils.deleteQuietly(dataDir);
    }

    /** Binds a new ExamineApp for the given user to this thread and returns it. */
    public static ExamineApp bind(String user) throws Exception {
        ExamineApp app = new ExamineApp();
        app.setMainWindow(new NotedWindow());
        Field bus = ExamineApp.class.getDeclaredField("eventBus");
        bus.setAccessible(true);
        bus.set(app, new EventBus());
        Field holder = ExamineApp.class.getDeclaredField("appHolder");
        holder.setAccessible(true);
        ((ThreadLocal<ExamineApp>) holder.get(null)).set(app);
        if (user != null) {
            UserUtils.setRunAsUser(user);
        }
        return app;
    }

    /** Captions and texts of the notifications the app has shown, e.g. by showError. */
    public static List<String> shown(ExamineApp app) {
        return ((NotedWindow) app.getMainWindow()).shown;
    }

    static class NotedWindow extends Window {
        final List<String> shown = new ArrayList<String>();

        @Override
        public void showNotification(String caption, String description, int type) {
            shown.add(caption + ": " + description);
        }
    }

    /** Unbinds the app from this thread. */
    public static void unbind(ExamineApp app) {
        app.transactionEnd(app, null);
    }
}
