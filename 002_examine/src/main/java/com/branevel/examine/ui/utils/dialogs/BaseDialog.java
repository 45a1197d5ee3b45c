package com.branevel.examine.ui.utils.dialogs;

import com.branevel.examine.ui.utils.ActionManager;
import com.vaadin.ui.ComponentContainer;
import com.vaadin.ui.Window;

/**
 * Window base for dialogs in this package.
 */
public abstract class BaseDialog extends Window {

	public BaseDialog() {
		super();
	}
	
	public BaseDialog(String caption) {
		super(caption);
	}
	
	public BaseDialog(String caption, ComponentContainer content) {
		super(caption, content);
	}
	
	/**
	 * Returns the ActionManager of this dialog, created on first use. It is kept in the panel's own
	 * field, because the panel paints and handles its actions from that field.
	 */
	@Override
	protected ActionManager getActionManager() {
		if (actionManager == null) {
			actionManager = new ActionManager();
		}
		return (ActionManager) actionManager;
	}
}
