/*
 * Toolbar button that runs AddXopIncludeAction on the selected tree item. handleItem enables it,
 * points its ButtonListener at the node and starts the listener only for XML element items. For
 * any other item type it disables the button and stops the listener.
 */
package com.branevel.examine.ui.projects.soap.scenario.request;

import com.branevel.examine.ui.projects.soap.scenario.viewers.ITreeItemAware;
import com.branevel.examine.ui.tools.xml.actions.ButtonListener;
import com.branevel.examine.ui.utils.LinkButton;
import com.branevel.examine.ui.utils.tree.TreeItem;
import com.branevel.examine.ui.utils.tree.XMLItemType;

public class AddXopIncludeButton extends LinkButton implements ITreeItemAware
{
	private ButtonListener listener;

	public AddXopIncludeButton()
	{
		super("",AddXopIncludeAction.ICON,null);
		setDescription(AddXopIncludeAction.CAPTION);
		listener=new ButtonListener(this,new AddXopIncludeAction());
		// The button stays disabled until handleItem receives an element node.
		setEnabled(false);
	}

	@Override
	public void handleItem(TreeItem node)
	{
		XMLItemType type=(XMLItemType)node.getType();
		switch(type)
		{
			case XMLElement:
			{
				setEnabled(true);
				listener.setTarget(node);
				listener.start();
				break;
			}
			default:
				setEnabled(false);
				listener.stop();
		}
	}
}
