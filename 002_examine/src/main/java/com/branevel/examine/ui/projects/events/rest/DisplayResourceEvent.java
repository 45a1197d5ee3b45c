/*
 * Event carrying the RestResource to display; the constructor stores it without a null check and
 * getResource returns it.
 */
package com.branevel.examine.ui.projects.events.rest;

import com.branevel.examine.domain.events.Event;
import com.branevel.examine.domain.rest.RestResource;

@Event
public class DisplayResourceEvent {

	RestResource resource;
	
	public DisplayResourceEvent(RestResource resource) {
		this.resource = resource;
	}

	public RestResource getResource() {
		return resource;
	}
}
