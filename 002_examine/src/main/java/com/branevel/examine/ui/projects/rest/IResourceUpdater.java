package com.branevel.examine.ui.projects.rest;

import com.branevel.examine.domain.rest.RestResource;

/**
 * Classes which can update a RestResource prior to it being saved.
 *
 */
public interface IResourceUpdater {
	
	/**
	 * Updates the resource prior to saving.
	 * 
	 * @param currentResource The resource being saved.
	 */
	void update(RestResource currentResource);

}
