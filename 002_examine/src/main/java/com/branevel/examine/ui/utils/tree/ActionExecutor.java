package com.branevel.examine.ui.utils.tree;

/** Executes an action on the specified {@link TreeItem}. */
public interface ActionExecutor
{
	void executeAction(TreeItem node);
}
