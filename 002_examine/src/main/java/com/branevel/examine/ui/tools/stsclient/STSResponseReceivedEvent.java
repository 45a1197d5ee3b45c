/*
 * Carries the response element from the settings tabs, which fire it after a request, to the
 * subscribed tool view.
 */
package com.branevel.examine.ui.tools.stsclient;

import com.branevel.examine.domain.events.Event;

import org.w3c.dom.Element;

@Event
public class STSResponseReceivedEvent {

	Element	responseElement;
	
	public STSResponseReceivedEvent(Element responseElement) {
		this.responseElement = responseElement;
	}
	
	public Element getResponseElement() {
		return responseElement;
	}
	
}
