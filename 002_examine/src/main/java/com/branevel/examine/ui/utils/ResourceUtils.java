/*
 * Builds Vaadin image resources: getIcon loads one from the classpath against the running
 * application and returns null if construction throws, while getThemeImage resolves a path inside
 * the current theme.
 */
package com.branevel.examine.ui.utils;

import com.branevel.examine.ExamineApp;
import com.vaadin.terminal.ClassResource;
import com.vaadin.terminal.Resource;
import com.vaadin.terminal.ThemeResource;

public class ResourceUtils {
	
	public static Resource getIcon(String resource) {
		
		ClassResource classRes = null;
		try {
			classRes = new ClassResource (resource, ExamineApp.get());
		} catch (Exception e) {
			
		}
		return classRes;
	}
	
	public static Resource getThemeImage(String resource) {
		return new ThemeResource(resource);
	}
}
