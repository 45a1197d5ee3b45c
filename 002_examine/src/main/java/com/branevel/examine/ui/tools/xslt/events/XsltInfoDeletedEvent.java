/*
 * Event with no data, fired by XsltList after it deletes the selected entries.
 */
package com.branevel.examine.ui.tools.xslt.events;

import com.branevel.examine.domain.events.Event;

@Event
public class XsltInfoDeletedEvent {

    public XsltInfoDeletedEvent() {
    }
}
