package com.branevel.examine.ui.projects.events.rest;

import com.branevel.examine.domain.events.Event;
import com.branevel.examine.domain.rest.RestResource;
import com.branevel.examine.ui.utils.tree.TreeItem;

@Event
public class RestResourceCreatedEvent {

	/**
	 * Tree node under which the new resource belongs, stored as given with no null check.
	 */
	TreeItem parentNode;
	RestResource resource;
	
	/**
	 * Constructs an instance of RestResourceCreatedEvent
	 * 
	 * @param resource The created resource
	 * @param parent The parent node for the created resource
	 */
	public RestResourceCreatedEvent(RestResource resource, TreeItem parent) {
		// The argument order is resource first, then parent, the reverse of the field declarations
		// above.
		this.resource = resource;
		this.parentNode = parent;
	}

	/**
	 * Returns the created resource
	 * 
	 * @return the created resource
	 */
	public RestResource getResource() {
		return resource;
	}

	/**
	 * Returns the parent node for the created resource
	 * 
	 * @return the parent node for the created resource
	 */
	public TreeItem getParent() {
		return parentNode;
	}
}
