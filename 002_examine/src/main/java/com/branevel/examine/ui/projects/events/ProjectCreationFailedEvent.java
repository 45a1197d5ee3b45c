package com.branevel.examine.ui.projects.events;

import com.branevel.examine.domain.events.Event;

/**
 * Fired when building a project failed: the reason to show and the exception behind it.
 */
@Event
public class ProjectCreationFailedEvent
{
	private String reason;
	private Throwable throwable;

	public ProjectCreationFailedEvent(String reason, Throwable throwable)
	{
		this.reason = reason;
		this.throwable = throwable;
	}

	public String getReason()
	{
		return reason;
	}

	public Throwable getThrowable()
	{
		return throwable;
	}
}
