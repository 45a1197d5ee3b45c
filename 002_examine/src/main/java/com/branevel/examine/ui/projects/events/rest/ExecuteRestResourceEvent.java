/*
 * Payload-free event fired by ResourceDetailsHeader.doRun and handled by
 * ResourceDetailsController.
 */
package com.branevel.examine.ui.projects.events.rest;

import com.branevel.examine.domain.events.Event;

@Event
public class ExecuteRestResourceEvent {

}
