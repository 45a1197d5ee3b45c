package com.branevel.examine.ui.projects.events;

import com.branevel.examine.domain.events.Event;
import com.branevel.examine.domain.projects.Project;

/**
 * Use this event to notify components when to display Project contents.
 */
@Event
public class OpenProjectEvent
{
	Project project;

	/**
	 * ProjectsTable fires this from the name link only with a non-null project.
	 */
	public OpenProjectEvent(Project project)
	{
		this.project = project;
	}

	public Project getProject()
	{
		return project;
	}
}
