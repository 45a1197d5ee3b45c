/*
 * Spaced horizontal container: add appends a batch of components in array order (a null array adds
 * nothing), and clear empties it.
 */
package com.branevel.examine.ui.projects.soap.scenario.request;

import com.vaadin.ui.Component;
import com.vaadin.ui.HorizontalLayout;

public class EditorToolbar extends HorizontalLayout
{
	public EditorToolbar()
	{
		setSpacing(true);
	}

	public void add(Component[] toolbarComponents)
	{
		if(toolbarComponents!=null)
			for(Component component:toolbarComponents)
				addComponent(component);
	}

	public void clear()
	{
		removeAllComponents();
	}
}
