package com.branevel.examine.ui.projects.rest;

import com.branevel.examine.domain.rest.RestResource;

/**
 * Classes which can display a RestResource.
 * 
 *
 */
public interface IResourceDisplayer {
	
	/**
	 * Displays a REST resource
	 * 
	 * @param resource The resource to display.
	 */
	void display(RestResource resource);

}
