/*
 * Acts as the Vaadin application of one session: init sets up the theme, event bus, main window,
 * Vaadin user and default CXF bus. Each request transaction binds the instance to an inheritable
 * thread-local, so static get() and threads spawned during the request can reach it. It also puts
 * the current user in the SLF4J MDC, and transaction end clears both. The notification helpers
 * forward to the main window with a fixed notification type.
 */
package com.branevel.examine;

import com.branevel.examine.config.ConfigUtil;
import com.branevel.examine.domain.events.EventBus;
import com.branevel.examine.domain.users.UserService;
import com.branevel.examine.ui.common.MainWindow;
import com.vaadin.Application;
import com.vaadin.service.ApplicationContext;
import com.vaadin.ui.Window;

import java.io.File;

import org.apache.cxf.Bus;
import org.apache.cxf.BusFactory;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.MDC;

public class ExamineApp extends Application implements ApplicationContext.TransactionListener {

   private static final String THEME_NAME = "examine";
   private static final Logger logger = LoggerFactory.getLogger(ExamineApp.class); 
   /**
    * InheritableThreadLocal lets threads created while a request is bound see the same
    * application; the holder is static, so one holder serves every session, each thread seeing its
    * own value.
    */
   private static ThreadLocal<ExamineApp> appHolder  = new InheritableThreadLocal<ExamineApp>();
   private MainWindow mainWin;
   private EventBus eventBus;
   private Bus cxfBus;
   private final String MDC_USER_KEY = "user";
   
   /**
    * set(this) runs before the main window is built, so ExamineApp.get() already returns this
    * instance on the init thread while that build happens.
    */
   @Override
   public void init() {
      setTheme(THEME_NAME);
      getContext().addTransactionListener(this);
      eventBus = new EventBus();
      set(this);
      setMainWindow(getAppWindow());
      UserService userService = ConfigUtil.get().getBean(UserService.class);
      setUser(userService.getCurrentUser());
      initBus();
   }
   
   public static CustomizedSystemMessages getSystemMessages() {
      CustomizedSystemMessages messages = new CustomizedSystemMessages();
      // Don't want to get alerts about communication problems
      messages.setCommunicationErrorNotificationEnabled(false);
      // Don't want to get alerts about out of sync
      messages.setOutOfSyncNotificationEnabled(false);
      // Make session expiry notification not display.
      messages.setSessionExpiredNotificationEnabled(false);
      return messages;
   }
   
   /**
    * With an application URL path of "/examine/" this yields "/examine/logout"; the path is joined
    * as is, without adding a slash.
    */
   public String getLogoutURL() {
      return getURL().getPath() + "logout";
   }
   private void initBus() {
      cxfBus = BusFactory.getDefaultBus();
   }
   
   public Bus getDefaultBus() {
      return cxfBus;
   }
   
   /**
    * Builds the window and its layout only on the first call; later calls return the same
    * instance.
    */
   private MainWindow getAppWindow() {
      if (mainWin == null) {
         mainWin = new MainWindow();
         mainWin.buildMainLayout();
      }
      return mainWin;
   }
   
   public static ExamineApp get() {
      return appHolder.get();
   }

   /**
    * Binds only when the transaction belongs to this instance, but sets the MDC user for every
    * transaction this listener receives.
    */
   @Override
   public void transactionStart(Application application, Object transactionData) {
      if (application == this) {
         set(application);
      }
      MDC.put(MDC_USER_KEY, currentUser());
   }

   /**
    * Leaves an existing binding in place, so the first application bound on a thread stays until
    * transactionEnd removes it.
    */
   private void set(Application application) {
      if (ExamineApp.get() == null) {
         appHolder.set((ExamineApp) application);
      }
   }
   
   /**
    * Clears the thread-local and the MDC entry whichever application ended, so a pooled request
    * thread carries neither into its next request.
    */
   @Override
   public void transactionEnd(Application application, Object transactionData) {
      appHolder.remove();
      MDC.remove(MDC_USER_KEY);
   }
   
   public EventBus getEventRouter() {
      return eventBus;
   }

   /**
    * Subscribes to the event router only while the window is open, so that the events fired from
    * that window reach this subscriber and not others of its kind.
    */
   public void subscribeWhileOpen(final Object subscriber, Window window) {
      getEventRouter().addSubscriber(subscriber);
      // The listener keeps the final subscriber reference and removes exactly that object when the
      // window's close event fires.
      window.addListener(new Window.CloseListener() {
         public void windowClose(Window.CloseEvent e) {
            getEventRouter().removeSubscriber(subscriber);
         }
      });
   }

   public void closeWindow(Window window) {
      getMainWindow().removeWindow(window);
   }

   public String getCurrentUser() {
      return currentUser();
   }
   
   /**
    * Looks the UserService up anew on each call; returns null when ConfigUtil yields no bean, for
    * example before its bus and Spring context are set.
    */
   public static String currentUser() {
      String user = null;
      UserService userService = ConfigUtil.get().getBean(UserService.class);
      if (userService != null){
         user = userService.getCurrentUser();
      }
      return user;
   }

   public File getCurrentUserDir() {
      File userDir = null;
      UserService userService = ConfigUtil.get().getBean(UserService.class);
      if (userService != null){
         userDir = userService.getCurrentUserDir();
      }
      return userDir;
   }
   
   public File getApplicationBaseDir() {
      return getContext().getBaseDirectory();
   }

   /**
    * The one-argument forms of each notification helper pass "" as the caption to the two-argument
    * form.
    */
   public void showNotification(String message) {
      showNotification("", message);
   }

   public void showNotification(String caption, String message) {
      this.getMainWindow().showNotification(caption, message, Window.Notification.TYPE_HUMANIZED_MESSAGE);
   }

   public void showTrayMessage(String message) {
      showTrayMessage("", message);
   }
   
   public void showTrayMessage(String caption, String message) {
      this.getMainWindow().showNotification(caption, message, Window.Notification.TYPE_TRAY_NOTIFICATION);      
   }

   public void showWarning(String message) {
      showWarning("", message);
   }
 
   public void showWarning(String caption, String message) {
      this.getMainWindow().showNotification(caption, message, Window.Notification.TYPE_WARNING_MESSAGE);
   }

   public void showError(String message) {
      showError("", message);
   }
   
   public void showError(String caption, String message) {
      this.getMainWindow().showNotification(caption, message, Window.Notification.TYPE_ERROR_MESSAGE);      
   }
   
   
   
}
