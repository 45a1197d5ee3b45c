/*
 * Renders a FreeMarker template with a given model object into a string, used for email bodies.
 * The template is either injected or loaded by init from the classpath root, so init or
 * setTemplate must come before process.
 */
package com.branevel.examine.license.actions.email;

import freemarker.template.Configuration;
import freemarker.template.Template;

import java.io.IOException;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.ui.freemarker.FreeMarkerTemplateUtils;

/**
 * Takes template file information and user object to process resultant string.
 */
public class FreemarkerHelper {
    Template template;
    String templateFileName;
    
    public static final Logger logger = LoggerFactory.getLogger(FreemarkerHelper.class);

    
    public void init(){
        Configuration cfg = new Configuration();
        cfg.setClassForTemplateLoading(getClass(), "/");
        // Loads only when no template was injected and a file name is set; every other case
        // throws, including an already injected template. A failed load is only logged and leaves
        // template null.
        if (template == null && StringUtils.isNotEmpty(templateFileName)){
            try {
                this.template = cfg.getTemplate(templateFileName);
            } catch(IOException e){
              logger.error("Error initializing template from file: {} ", templateFileName);
            }            
        } else {
            throw new RuntimeException("Template or template file name must be configured!");
        }
    }
    
    public String process(Object model){
        String content = null;
        try {
            // Any failure, including a null template, is logged and makes process return null
            // rather than throw.
            content = FreeMarkerTemplateUtils.processTemplateIntoString(template, model);
        } catch(Exception e){
            logger.error("Error processing Freemarker Template into String", e);
        }
        return content;
    }
    
    public void setTemplate(Template template){
        this.template = template;
    }
    
    public void setTemplateFileName(String templateFileName){
        this.templateFileName = templateFileName;
    }

}
