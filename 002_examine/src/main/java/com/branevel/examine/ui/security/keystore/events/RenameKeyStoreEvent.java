package com.branevel.examine.ui.security.keystore.events;

import com.branevel.examine.domain.events.Event;

/**
 * Fired after a keystore was renamed: the tree item id of the keystore node and its new name.
 */
@Event
public class RenameKeyStoreEvent {

    private Object itemId;
    private String newName;

    public Object getItemId() {
        return itemId;
    }

    public void setItemId(Object itemId) {
        this.itemId = itemId;
    }

    public String getNewName() {
        return newName;
    }

    public void setNewName(String newName) {
        this.newName = newName;
    }
}
