package com.branevel.examine.ui.projects.soap.scenario.viewers;

import com.branevel.examine.ui.utils.tree.TreeItem;

/**
 * Describes how viewers which are item aware handle {@link TreeItem}s.
 * Useful for viewers that display XML content and need to handle
 * the specific XML markup associated with a particular {@link TreeItem}
 * when a user selects the item from a tree.
 */
public interface ITreeItemAware {

	/**
	 * Handle a particular {@link TreeItem}.
	 * @param i The {@link TreeItem} to handle.
	 */
	public void handleItem(TreeItem i);

}
