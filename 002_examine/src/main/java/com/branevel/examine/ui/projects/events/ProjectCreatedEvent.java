package com.branevel.examine.ui.projects.events;

import com.branevel.examine.domain.events.Event;
import com.branevel.examine.domain.projects.Project;

/**
 * * Use this event to notify components when a new Project has been created.
 */
@Event
public class ProjectCreatedEvent
{
	Project proj;

	public ProjectCreatedEvent()
	{
	}

	/**
	 * Returns the field proj, which stays null until setProject is called.
	 */
	public Project getProject()
	{
		return proj;
	}

	public void setProject(Project proj)
	{
		this.proj = proj;
	}
}
