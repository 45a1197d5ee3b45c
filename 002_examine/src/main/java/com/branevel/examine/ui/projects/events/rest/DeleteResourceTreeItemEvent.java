/*
 * Event that carries one TreeItem, set at construction and read back unchanged through getItem.
 */
package com.branevel.examine.ui.projects.events.rest;

import com.branevel.examine.domain.events.Event;
import com.branevel.examine.ui.utils.tree.TreeItem;

@Event
public class DeleteResourceTreeItemEvent {

	TreeItem item;
	
	public DeleteResourceTreeItemEvent(TreeItem item) {
		this.item = item;
	}

	public TreeItem getItem() {
		return item;
	}
}
