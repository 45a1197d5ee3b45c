/*
 * Event fired by ResourceDetailsController after a successful save, carrying the resource returned
 * by the save service.
 */
package com.branevel.examine.ui.projects.events.rest;

import com.branevel.examine.domain.events.Event;
import com.branevel.examine.domain.rest.RestResource;

@Event
public class RestResourceSavedEvent {

	RestResource resource;
	
	public RestResourceSavedEvent(RestResource resource) {
		this.resource = resource;
	}

	public RestResource getResource() {
		return resource;
	}
}
