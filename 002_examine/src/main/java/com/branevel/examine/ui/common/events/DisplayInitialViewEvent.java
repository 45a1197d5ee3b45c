/*
 * Empty event class tagged @Event; it carries no data beyond its type.
 */
package com.branevel.examine.ui.common.events;

import com.branevel.examine.domain.events.Event;

@Event
public class DisplayInitialViewEvent {
    public DisplayInitialViewEvent() {
    }
}
