/*
 * Event object that carries one keystore tree node to delete, held in a single field with a getter
 * and setter.
 */
package com.branevel.examine.ui.security.keystore.events;

import com.branevel.examine.domain.events.Event;
import com.branevel.examine.ui.utils.tree.TreeItem;

@Event
public class DeleteKeyStoreEntryEvent {
    TreeItem treeItem;

    public TreeItem getTreeItem() {
        return treeItem;
    }

    public void setTreeItem(TreeItem treeItem) {
        this.treeItem = treeItem;
    }
}
