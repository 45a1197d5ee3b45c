/*
 * Event holding the test schedule info for its handler; the sender fills it through the setter
 * before firing.
 */
package com.branevel.examine.ui.tests.events;

import com.branevel.examine.domain.events.Event;
import com.branevel.examine.domain.tests.TestScheduleInfo;

@Event
public class NewScheduleEvent
{
	TestScheduleInfo scheduleInfo;

	public TestScheduleInfo getScheduleInfo()
	{
		return scheduleInfo;
	}

	public void setScheduleInfo( TestScheduleInfo scheduleInfo )
	{
		this.scheduleInfo = scheduleInfo;
	}
}
