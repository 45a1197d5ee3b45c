package com.branevel.examine.ui.projects.events.rest;

import com.branevel.examine.domain.events.Event;

/**
 * Event fired to save a REST resource.
 * 
 *
 */
@Event
public class SaveRestResourceEvent {

}
