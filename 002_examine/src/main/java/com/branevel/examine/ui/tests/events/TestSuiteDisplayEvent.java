/*
 * Event naming a test suite by its Long id, null until set, for the handler that shows that suite.
 */
package com.branevel.examine.ui.tests.events;

import com.branevel.examine.domain.events.Event;

@Event
public class TestSuiteDisplayEvent
{
	Long suiteId;

	public Long getSuiteId()
	{
		return suiteId;
	}

	public void setSuiteId( Long suiteId )
	{
		this.suiteId = suiteId;
	}
}
