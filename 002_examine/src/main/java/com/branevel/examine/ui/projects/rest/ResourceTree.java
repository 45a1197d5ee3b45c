package com.branevel.examine.ui.projects.rest;

import com.branevel.examine.domain.rest.RestProject;
import com.branevel.examine.domain.rest.RestResource;
import com.branevel.examine.ui.utils.tree.TreeUtils;
import com.vaadin.ui.Tree;

/**
 * A tree view which shows a RestProject and all of its resources.
 * 
 * This class is typically used to populate the left hand side of the view
 * for managing REST projects.
 * 
 *
 */
public class ResourceTree extends Tree {
	
	/**
	 * Created during field initialisation, before the constructor body, so the controller receives
	 * a tree that initUI() has not yet configured.
	 */
	ResourceTreeController controller = new ResourceTreeController(this);
	
	/**
	 * Constructs an instance of the ResourceTree
	 */
	public ResourceTree() {
		initUI();
	}
	
	/**
	 * Initializes the UI.
	 */
	private void initUI() {
		setSelectable(true);
		// Once something is selected, clicks cannot clear the selection.
		setNullSelectionAllowed(false);
		// Items must define these property ids for their icons and captions to show.
		setItemIconPropertyId("prop.icon");
		setItemCaptionPropertyId("prop.name");
	}
	
	/**
	 * Displays a RestProject in the tree
	 * 
	 * @param proj The project to display
	 */
	public void display(RestProject proj)
	{
		controller.displayProject(proj);
	}
	
	/**
	 * Expands all nodes in the tree.
	 */
	public void expandAll()
	{
		TreeUtils.expandAll(this);
	}

	/**
	 * Collapses all nodes in the tree.
	 */
	public void collapseAll()
	{
		TreeUtils.collapseAll(this);
	}

	/**
	 * Releases any resources held and closes the view cleanly.
	 */
	public void closeView() {
		controller.closeView();
	}

	/**
	 * Displays or selects an existing tree node in the tree to match
	 * the details of a given resource. If the resource does not exist
	 * a tree node needs to be created for it.
	 * 
	 * @param resource The resource to display
	 */
	public void displayResource(RestResource resource) {
		controller.displayResource(resource);
	}
}
