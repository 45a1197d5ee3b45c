package com.branevel.examine.ui.projects.events;

import com.branevel.examine.domain.events.Event;

/**
 * Used to execute the current scenario.
 *
 */
@Event
public class ExecuteScenarioEvent
{
}
