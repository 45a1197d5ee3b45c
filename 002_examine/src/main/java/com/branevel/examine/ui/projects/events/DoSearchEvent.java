package com.branevel.examine.ui.projects.events;

import com.branevel.examine.domain.events.Event;
import com.branevel.examine.domain.projects.SearchFilter;

/**
 * * Use this event to notify components when to do the search.
 */
@Event
public class DoSearchEvent
{
	/**
	 * Package-visible. Null until setFilter is called; ProjectsTable.doSearch reads it.
	 */
	SearchFilter filter;
	
	public DoSearchEvent()
	{
	}

	public SearchFilter getFilter()
	{
		return filter;
	}

	public void setFilter(SearchFilter filter)
	{
		this.filter = filter;
	}
	
}
