/*
 * Event object carrying one username, set in the constructor and only read afterwards.
 */
package com.branevel.examine.ui.admin.users;

import com.branevel.examine.domain.events.Event;

@Event
public class DisplayUserInfoEvent {

	String username;
	
	public DisplayUserInfoEvent(String username) {
		this.username = username;
	}
	
	public String getUsername() {
		return username;
	}
}
