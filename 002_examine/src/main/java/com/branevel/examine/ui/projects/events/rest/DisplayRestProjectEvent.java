package com.branevel.examine.ui.projects.events.rest;

import com.branevel.examine.domain.events.Event;
import com.branevel.examine.domain.rest.RestProject;

/**
 * Event fired whenever a request to display a RestProject is made.
 * 
 *
 */
@Event
public class DisplayRestProjectEvent {

	/**
	 * Set once by the constructor and never reassigned, so every subscriber sees the same project
	 * reference.
	 */
	private RestProject project;
	
	/**
	 * Creates an instance of DisplayRestProjectEvent
	 * 
	 * @param project The project to display
	 */
	public DisplayRestProjectEvent(RestProject project) {
		this.project = project;
	}

	/**
	 * Returns the project to display
	 * 
	 * @return the project to display
	 */
	public RestProject getProject() {
		return project;
	}
}
