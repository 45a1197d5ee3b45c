package com.branevel.examine.ui.projects.events;

import com.branevel.examine.domain.events.Event;

/**
 * Use this event to notify components when scenario is executed. Listener must refresh the scenario view as the response data has changed.
 *
 */
@Event
public class ScenarioExecutedEvent
{
}
