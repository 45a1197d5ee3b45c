/*
 * Event carrying an XQuery expression and its expected result, both fixed in the constructor, to
 * subscribers that add a new query.
 */
package com.branevel.examine.ui.projects.events;

import com.branevel.examine.domain.events.Event;

/**
 * Represents a new query to be added.
 */
@Event
public class AddXQueryEvent
{
	private String xquery;
	private String expectedResult;
	
	public AddXQueryEvent(String xquery, String expectedResult)
	{
		super();
		this.xquery = xquery;
		this.expectedResult = expectedResult;
	}

	public String getXquery()
	{
		return xquery;
	}

	public String getExpectedResult()
	{
		return expectedResult;
	}
}
