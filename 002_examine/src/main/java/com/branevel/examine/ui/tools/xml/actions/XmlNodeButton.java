package com.branevel.examine.ui.tools.xml.actions;

import com.branevel.examine.ui.projects.soap.scenario.viewers.ITreeItemAware;
import com.branevel.examine.ui.utils.LinkButton;
import com.branevel.examine.ui.utils.tree.TreeItem;

/**
 * Toolbar button of the XML tree that runs its action on the clicked node. It is enabled only
 * while the clicked node is of a kind the action applies to.
 */
public class XmlNodeButton extends LinkButton implements ITreeItemAware
{
	private final XmlNodeAction action;
	private final ButtonListener listener;

	public XmlNodeButton(XmlNodeAction action)
	{
		super("", action.getIcon(), null);
		setDescription(action.getCaption());
		this.action = action;
		listener = new ButtonListener(this, action);
		// Starts disabled until handleItem receives a node the action applies to.
		setEnabled(false);
	}

	public void handleItem(TreeItem node)
	{
		if (node != null && action.appliesTo(node.getType()))
		{
			setEnabled(true);
			listener.setTarget(node);
			listener.start();
		}
		else
		{
			setEnabled(false);
			listener.stop();
		}
	}
}
