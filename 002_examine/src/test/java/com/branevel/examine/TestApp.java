package com.branevel.examine;

import com.branevel.examine.domain.events.EventBus;
import com.branevel.examine.domain.users.UserUtils;
import com.vaadin.Application;
import com.vaadin.event.ItemClickEvent;
import com.vaadin.service.ApplicationContext;
import com.vaadin.terminal.ApplicationResource;
import com.vaadin.terminal.gwt.client.MouseEventDetails;
import com.vaadin.ui.AbstractSelect;
import com.vaadin.ui.Button;
import com.vaadin.ui.Component;
import com.vaadin.ui.ComponentContainer;
import com.vaadin.ui.Window;

import java.io.File;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

import org.apache.commons.io.FileUtils;
import org.springframework.core.io.FileSystemResourceLoader;
import org.springframework.mock.web.MockServletContext;
import org.springframework.web.context.support.XmlWebApplicationContext;
import org.vaadin.dialogs.ConfirmDialog;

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
        startContext("examine-test");
    }

    /** The context over a data directory and an in-memory database of the given name. */
    public static void startContext(String name) throws Exception {
        dataDir = Files.createTempDirectory(name).toFile();
        System.setProperty("examine.data.dir", dataDir.getAbsolutePath());
        System.setProperty("examine.db.url", "jdbc:h2:mem:" + name + ";DB_CLOSE_DELAY=-1");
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

    public static XmlWebApplicationContext context() {
        return context;
    }

    public static File dataDir() {
        return dataDir;
    }

    /** Starts an ExamineApp for the user as the servlet does, so init builds its main window. */
    public static ExamineApp startApp(String user) throws Exception {
        UserUtils.setRunAsUser(user);
        ExamineApp app = new ExamineApp();
        app.start(new URL("http://127.0.0.1/"), new Properties(), new AppContext());
        return app;
    }

    /** Ends the app's binding to this thread and stops the context. */
    public static void stopApp(ExamineApp app) {
        unbind(app);
        stopContext();
    }

    /** A port on 127.0.0.1 that nobody listens on. */
    public static int freePort() throws Exception {
        ServerSocket socket = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        int port = socket.getLocalPort();
        socket.close();
        return port;
    }

    public static Button button(Component root, String caption) {
        for (Button btn : all(root, Button.class)) {
            if (caption.equals(btn.getCaption())) {
                return btn;
            }
        }
        throw new AssertionError("no button " + caption);
    }

    public static <T> T first(Component root, Class<T> type) {
        return all(root, type).get(0);
    }

    /** The last opened window of the type over the thread's application's main window. */
    public static <T extends Window> T window(Class<T> type) {
        T found = null;
        for (Window win : ExamineApp.get().getMainWindow().getChildWindows()) {
            if (type.isInstance(win)) {
                found = type.cast(win);
            }
        }
        if (found == null) {
            throw new AssertionError("no open " + type.getSimpleName());
        }
        return found;
    }

    /** A click on a tree or table item, as the browser reports it. */
    public static void click(AbstractSelect select, Object itemId) {
        ItemClickEvent evt = new ItemClickEvent(select, select.getItem(itemId), itemId, null, MouseEventDetails.deSerialize("1,0,0,false,false,false,false,8,-1,-1"));
        for (Object listener : select.getListeners(ItemClickEvent.class)) {
            ((ItemClickEvent.ItemClickListener) listener).itemClick(evt);
        }
    }

    /** A click on OK of the open confirmation dialog. */
    public static void confirm() {
        button(window(ConfirmDialog.class), "OK").click();
    }

    /** The components of the type in the tree below root, root included, in layout order. */
    public static <T> List<T> all(Component root, Class<T> type) {
        List<T> found = new ArrayList<T>();
        if (type.isInstance(root)) {
            found.add(type.cast(root));
        }
        if (root instanceof ComponentContainer) {
            Iterator<Component> it = ((ComponentContainer) root).getComponentIterator();
            while (it.hasNext()) {
                found.addAll(all(it.next(), type));
            }
        }
        return found;
    }

    /** What the servlet gives the application: the data directory; nothing more is used here. */
    private static class AppContext implements ApplicationContext {
        public File getBaseDirectory() { return dataDir; }
        public Collection<Application> getApplications() { return Collections.emptyList(); }
        public void addTransactionListener(TransactionListener listener) { }
        public void removeTransactionListener(TransactionListener listener) { }
        public String generateApplicationResourceURL(ApplicationResource resource, String urlKey) { return urlKey; }
        public boolean isApplicationResourceURL(URL context, String relativeUri) { return false; }
        public String getURLKey(URL context, String relativeUri) { return null; }
    }
}
