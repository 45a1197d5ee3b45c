package com.branevel.examine.ui.projects.events.rest;

import com.branevel.examine.domain.events.Event;
import com.branevel.examine.domain.rest.RestProject;

/**
 * Event fired after a RestProject has been updated
 * 
 *
 */
@Event
public class RestProjectUpdatedEvent {

	/**
	 * Private with no setter, so the project passed to the constructor is the one every subscriber
	 * receives.
	 */
	private RestProject project;
	
	/**
	 * Constructs an instance of RestProjectUpdatedEvent
	 * 
	 * @param project The project which was updated
	 */
	public RestProjectUpdatedEvent(RestProject project) {
		this.project = project;
	}

	/**
	 * Returns the project which was updated.
	 * 
	 * @return the project which was updated
	 */
	public RestProject getProject() {
		return project;
	}
}
