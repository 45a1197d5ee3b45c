/*
 * An event payload that carries one ElementPart, set and read through a plain getter and setter
 * pair.
 */
package com.branevel.examine.ui.projects.soap.scenario.security.asserts.events;

import com.branevel.examine.domain.events.Event;
import com.branevel.examine.domain.soap.security.assertions.ElementPart;

@Event
public class AddElementPartEvent {

    private ElementPart part;

    public ElementPart getPart() {
        return part;
    }

    public void setPart(ElementPart part) {
        this.part = part;
    }

}
