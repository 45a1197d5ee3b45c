/*
 * Event that carries the component asking to be closed; ResponseDetailsComponent fires it with
 * itself.
 */
package com.branevel.examine.ui.projects.soap.scenario.request.events;

import com.branevel.examine.domain.events.Event;
import com.vaadin.ui.Component;

@Event
public class CloseConfigViewEvent {
    
    Component view;
    
    public CloseConfigViewEvent(Component view) {
        this.view = view;
    }
    
    public Component getView() {
        return view;
    }
    
}
