/*
 * Keeps one process-wide holder for a Spring ApplicationContext and a CXF Bus, both set from
 * outside, and resolves beans and file resources through them. Bean lookup by type tries the bus
 * extension first and then Spring. Lookups return null instead of failing while the matching
 * holder is unset.
 */
package com.branevel.examine.config;

import java.io.File;
import java.io.IOException;

import org.apache.cxf.Bus;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.core.io.FileSystemResourceLoader;
import org.springframework.core.io.Resource;
import org.springframework.core.io.ResourceLoader;

public class ConfigUtil implements ApplicationContextAware {

   public final static Logger logger = LoggerFactory.getLogger(ConfigUtil.class); 
   ResourceLoader resourceLoader = new FileSystemResourceLoader();
   ApplicationContext context;
   Bus bus;
   /**
    * Eagerly created singleton; get() always returns this instance, so the context and bus are
    * shared by every caller in the class loader.
    */
   static final ConfigUtil util = new ConfigUtil(); 
   
   private ConfigUtil() {}
   
   public static ConfigUtil get() {
      return util;
   }
   
   public void setResourceLoader(ResourceLoader resourceLoader) {
      this.resourceLoader = resourceLoader;
   }

   public boolean hasBean(Class<?> beanType) {
      return context != null && context.getBeanNamesForType(beanType).length > 0;
   }

   public Object getBean(final String beanName) {
      return context != null ? context.getBean(beanName) : null;
   }
   
   public <T> T getBean(final String name, final Class<T> tClass) {
      return context != null ? context.getBean(name, tClass) : null;
   }
   
   /**
    * For example, with the bus set but no context, a type the bus lacks yields null; with a
    * context set, Spring's getBean(Class) throws when no single bean matches.
    */
   public <T> T getBean(final Class<T> tClass) {
      T bean = getExtension(tClass);
            
      // If extension isn't found, check the context
      if (bean == null && context !=null) {
         bean = context.getBean(tClass);
      }
      return bean;
   }
   
   public <T> T getExtension(Class<T> extClass) {
      return bus != null ? bus.getExtension(extClass) : null;
   }
   
   public String getAbsolutePath(String location) {
      String absPath = null;
      File f = getResourceAsFile(location);
      if (f != null && f.exists()) {
         absPath = f.getAbsolutePath();
      }
      return absPath ;
   }

   /**
    * The context takes priority over the file-system loader. An IOException, such as one from a
    * resource that is not a plain file, is logged and null is returned.
    */
   public File getResourceAsFile(String resourceName) {
      File resourceFile = null;
      Resource res = null;
      try {
         if (context != null) {
            res = context.getResource(resourceName);
         }
         else if (resourceLoader != null) {
            res = resourceLoader.getResource(resourceName);
         }
         if (res != null && res.exists()) {
            resourceFile = res.getFile();
         }
      } catch (IOException e) {
         logger.error("Error resolving resource {}; {}", resourceName, e.getMessage());
      } 
      return resourceFile;
   }
   
   /**
    * Also called directly by SpringContextHelper.init.
    */
   @Override
   public void setApplicationContext(ApplicationContext applicationContext)
         throws BeansException {
      context = applicationContext;
   }

   public void setBus(Bus bus) {
      this.bus = bus;
   }

   public ApplicationContext getApplicationContext() {
      return context;
   }

}
