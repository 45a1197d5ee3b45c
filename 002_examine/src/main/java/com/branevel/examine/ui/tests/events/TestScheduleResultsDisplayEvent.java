/*
 * Holds one TestScheduleInfo, set by the sender through the setter and read by the handler that
 * displays it; the field stays null until set.
 */
package com.branevel.examine.ui.tests.events;

import com.branevel.examine.domain.events.Event;
import com.branevel.examine.domain.tests.TestScheduleInfo;

/**
 * Used to trigger display of TestScheduleInfo.
 */
@Event
public class TestScheduleResultsDisplayEvent
{
	TestScheduleInfo info;

	public TestScheduleInfo getInfo()
	{
		return info;
	}

	public void setInfo( TestScheduleInfo info )
	{
		this.info = info;
	}
}
