/*
 * Event payload carrying only the name under which an XSLT is to be saved.
 */
package com.branevel.examine.ui.tools.xslt.events;

import com.branevel.examine.domain.events.Event;

@Event
public class SaveXsltEvent {

    String name;
    
    public SaveXsltEvent(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
