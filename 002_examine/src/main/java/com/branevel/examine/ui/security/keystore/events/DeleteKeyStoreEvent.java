/*
 * Event object holding a single untyped item id, set and read through a plain getter and setter.
 */
package com.branevel.examine.ui.security.keystore.events;

import com.branevel.examine.domain.events.Event;

@Event
public class DeleteKeyStoreEvent {
    Object itemId;

    public Object getItemId() {
        return itemId;
    }

    public void setItemId(Object itemId) {
        this.itemId = itemId;
    }
}
