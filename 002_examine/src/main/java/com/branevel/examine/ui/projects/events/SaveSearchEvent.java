package com.branevel.examine.ui.projects.events;

import com.branevel.examine.domain.events.Event;
import com.branevel.examine.domain.projects.SearchFilter;

/**
 * Holds data for the search to be saved.
 */
@Event
public class SaveSearchEvent
{
	private SearchFilter filter;
	
	/**
	 * The filter is fixed at construction; there is no setter.
	 */
	public SaveSearchEvent(SearchFilter filter)
	{
		this.filter = filter;
	}
	
	public SearchFilter getFilter()
	{
		return filter;
	}
}
