/*
 * Carries a content-type string as the payload of an event marked with the Event annotation.
 */
package com.branevel.examine.ui.projects.events.rest;

import com.branevel.examine.domain.events.Event;

@Event
public class ContentTypeChangedEvent {

	String contentType;
	
	public ContentTypeChangedEvent(String contentType) {
		this.contentType = contentType;
	}

	public String getContentType() {
		return contentType;
	}
}
