package com.branevel.examine.ui.tools.xml.actions;

import com.branevel.examine.ui.utils.tree.ActionExecutor;
import com.branevel.examine.ui.utils.tree.TreeItem;
import com.vaadin.ui.Button;

/**
 * Runs an {@link ActionExecutor} on the current target tree item when its button is clicked.
 * The listener is attached to the button only between start() and stop().
 */
public class ButtonListener implements Button.ClickListener
{
	private final Button button;
	private final ActionExecutor executor;
	private TreeItem target;
	private boolean isStarted;

	public ButtonListener(Button button, ActionExecutor executor)
	{
		this.button = button;
		this.executor = executor;
	}

	public void setTarget(TreeItem target)
	{
		this.target = target;
	}

	/**
	 * Starting twice attaches the listener once.
	 */
	public void start()
	{
		if (!isStarted)
		{
			button.addListener(this);
			isStarted = true;
		}
	}

	public void stop()
	{
		if (isStarted)
		{
			button.removeListener(this);
			isStarted = false;
		}
	}

	public void buttonClick(Button.ClickEvent event)
	{
		if (target != null)
		{
			executor.executeAction(target);
		}
	}
}
