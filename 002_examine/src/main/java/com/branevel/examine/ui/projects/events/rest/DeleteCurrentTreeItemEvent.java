package com.branevel.examine.ui.projects.events.rest;

import com.branevel.examine.domain.events.Event;

/**
 * Event fired by UI elements interested in deleting the currently selected tree item.
 *
 */
@Event
public class DeleteCurrentTreeItemEvent {

}
