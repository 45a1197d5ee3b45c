package com.branevel.examine.ui.projects.events.rest;

import com.branevel.examine.domain.events.Event;

/**
 * Request to create a new root resource
 *
 */
@Event
public class CreateRootResourceEvent {
	
}
