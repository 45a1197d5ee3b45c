/*
 * Carries a caption, a viewer and an execution result as one event object, fixed by the
 * constructor and read back through getters by whichever handler shows that result in the viewer.
 */
package com.branevel.examine.ui.tests.events;

import com.branevel.examine.domain.events.Event;
import com.branevel.examine.domain.tests.ExecutionResult;
import com.branevel.examine.ui.tests.schedule.ExecutionResultViewer;

/**
 * Requests that an {@link ExecutionResult} be shown in the given viewer.
 */
@Event
public class DisplayExecutionResultEvent
{
	ExecutionResultViewer viewer;
	ExecutionResult result;
	String caption;

	public DisplayExecutionResultEvent( String caption, ExecutionResultViewer viewer, ExecutionResult result )
	{
		this.caption = caption;
		this.viewer = viewer;
		this.result = result;
	}

	public ExecutionResultViewer getViewer()
	{
		return viewer;
	}

	public ExecutionResult getResult()
	{
		return result;
	}

	public String getCaption()
	{
		return caption;
	}
}
