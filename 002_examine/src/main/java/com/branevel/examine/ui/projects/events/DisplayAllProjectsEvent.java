package com.branevel.examine.ui.projects.events;

import com.branevel.examine.domain.events.Event;

/**
 * Notifies the view component to display all Projects in the project table.
 */
@Event
public class DisplayAllProjectsEvent
{
}
