/*
 * Event with no fields; its type alone signals that a schedule was deleted.
 */
package com.branevel.examine.ui.tests.events;

import com.branevel.examine.domain.events.Event;

@Event
public class ScheduleDeletedEvent
{
}
