/*
 * Finds the Spring root web application context through a Vaadin application's HTTP session and
 * servlet context, and hands it to ConfigUtil, so Spring beans become reachable there.
 */
package com.branevel.examine.config;

import com.vaadin.Application;
import com.vaadin.terminal.gwt.server.WebApplicationContext;

import javax.servlet.ServletContext;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.ApplicationContext;
import org.springframework.web.context.support.WebApplicationContextUtils;

public class SpringContextHelper {

   private static final Logger logger = LoggerFactory.getLogger(SpringContextHelper.class);   
   static ApplicationContext context;
   
   public static void init(Application application) {
      // The static context makes later calls no-ops; Spring's getRequiredWebApplicationContext
      // throws IllegalStateException when no root context was loaded.
      if (context == null) {
         ServletContext servletContext = ((WebApplicationContext) application.getContext()).getHttpSession().getServletContext();
         context = WebApplicationContextUtils.getRequiredWebApplicationContext(servletContext);
         ConfigUtil.get().setApplicationContext(context);
         logger.debug("Initialized ConfigUtil...");
      }
   }
   
}
