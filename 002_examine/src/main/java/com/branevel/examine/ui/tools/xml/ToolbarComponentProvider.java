package com.branevel.examine.ui.tools.xml;

import com.vaadin.ui.Component;

/**
 * An implementation of this interface can provider components for use in a 
 * toolbar. The components are free to provide actions for viewing and editing
 * various aspects of XML.
 * 
 */
public interface ToolbarComponentProvider
{
	/**
	 * May be called repeatedly by one viewer, once to build the toolbar and again on each tree
	 * click.
	 */
	public Component[] getToolbarComponents();
}
