package com.branevel.examine.ui.projects.events;

import com.branevel.examine.domain.events.Event;

/**
 * Use this event to notify components when a Project View is closed.
 */
@Event
public class CloseRestProjectViewEvent
{
}
