/*
 * Event carrying a UI component to be shown as a details view; callers set it before firing the
 * event.
 */
package com.branevel.examine.ui.security.events;

import com.branevel.examine.domain.events.Event;
import com.vaadin.ui.Component;

@Event
public class OpenDetailsViewEvent
{
    Component detailView;

    public Component getDetailView()
    {
        return detailView;
    }

    public void setDetailView(Component detailView)
    {
        this.detailView = detailView;
    }
}
