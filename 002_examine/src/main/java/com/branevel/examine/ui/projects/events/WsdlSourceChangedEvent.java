package com.branevel.examine.ui.projects.events;

import com.branevel.examine.domain.events.Event;

/**
 * Notifies the view that a new source has been chosen for the project.
 */
@Event
public class WsdlSourceChangedEvent
{
	/**
	 * Untyped; receivers must cast it to whatever the sender passed.
	 */
	Object option;

	public WsdlSourceChangedEvent(Object optionValue)
	{
		this.option = optionValue;
	}

	public Object getOption()
	{
		return option;
	}
}
