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
	 * Each call returns a new ActionManager.
	 */
	@Override
	protected ActionManager getActionManager() {
		return new ActionManager()	;
	}
}
