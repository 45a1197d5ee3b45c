/*
 * Starts the Spring application from license-beans.xml on the classpath and keeps the context in a
 * static field that other classes read through getContext. It then waits until Enter is pressed on
 * standard input and closes the context. A shutdown hook also closes it if the JVM stops some
 * other way; startup errors are only logged.
 */
package com.branevel.examine.license.server;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.context.support.ClassPathXmlApplicationContext;

public class LicenseApp {
    static ApplicationContext ctx;
    public static final Logger logger = LoggerFactory.getLogger(LicenseApp.class.getName());
    String defaultCtxFile = "classpath:/license-beans.xml";

    public static void main(String[] args) {
        LicenseApp app = new LicenseApp();
        try {
            app.init();
            ((ConfigurableApplicationContext) ctx).registerShutdownHook();
            logger.info("Press Enter to stop the servers.");
            System.in.read();
            logger.info("Done.");
            app.shutdown();
        } catch (Exception e) {
            logger.error("Initialization error", e);
        }
    }
    
    private void shutdown() {
        ((ConfigurableApplicationContext) ctx).close();
    }
    
    private void init() throws Exception {
        logger.info("Initializing application context using config file: {}", defaultCtxFile);
        ctx = new ClassPathXmlApplicationContext(defaultCtxFile);
    }
    
    /**
     * Returns null until init has run.
     */
    public static ApplicationContext getContext() {
        return ctx;
    }
        
}
