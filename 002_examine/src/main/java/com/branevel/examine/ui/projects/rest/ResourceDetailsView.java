/*
 * Stacks a ResourceDetailsHeader over ResourceConfigTabs and keeps the RestResource being edited.
 * It also creates a ResourceDetailsController that subscribes to events on the view's behalf.
 * display stores the resource and pushes it into both children. updateResource copies edits from
 * both children back into that same object before the controller saves or executes it. closeView
 * unregisters the controller from the event router.
 */
package com.branevel.examine.ui.projects.rest;

import com.branevel.examine.domain.rest.RestResource;
import com.branevel.examine.ui.projects.rest.config.ResourceConfigTabs;
import com.vaadin.ui.Component;
import com.vaadin.ui.VerticalLayout;

/**
 * Displays all details for a rest reource.
 * 
 *
 */
@SuppressWarnings("serial") 
public class ResourceDetailsView extends VerticalLayout {

	ResourceDetailsHeader header;
	ResourceConfigTabs resourceCfgTabs;
	ResourceDetailsController controller;
	/**
	 * The controller replaces this with the copy returned by the save service.
	 */
	RestResource currentResource;
	
	public ResourceDetailsView() {
		initUI();
		
		// Essential! Create the controller which will listen for resource information
		controller = new ResourceDetailsController(this);
	}

	private void initUI() {
		setSpacing(true);
		setSizeFull();
		addComponent(getHeaderView());
		addComponent(getConfigView());
		// getConfigView returns the instance it created lazily, so the expand ratio applies to the
		// component that was just added.
		setExpandRatio(getConfigView(), 1.0f);
	}

	private ResourceDetailsHeader getHeaderView()
	{
		if (header == null)
		{
			header = new ResourceDetailsHeader();
		}
		return header;
	}
	
	private Component getConfigView() {
		if (resourceCfgTabs == null)
		{
			resourceCfgTabs = new ResourceConfigTabs();
		}
		return resourceCfgTabs;
	}

	public void display(RestResource resource) {
		this.currentResource = resource;
		header.display(resource);
		resourceCfgTabs.display(resource);
	}

	public void displayResponse(RestResource resource) {
		this.currentResource = resource;
		resourceCfgTabs.displayResponse(resource);
	}
	
	RestResource getCurrentResource()
	{
		return currentResource;
	}

	void updateResource() {
		// Requires display to have run first: header.update calls setName on currentResource,
		// which fails if it is null.
		header.update(currentResource);
		resourceCfgTabs.update(currentResource);
	}

	void closeView() {
		controller.closeView();
	}
}
