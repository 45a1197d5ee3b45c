package com.branevel.examine.ui.tools.xml.actions;

import com.branevel.examine.ui.tools.xml.XmlTreeViewerWithToolBar;
import com.branevel.examine.ui.utils.tree.ActionExecutor;
import com.branevel.examine.ui.utils.tree.TreeItem;
import com.vaadin.data.Item;
import com.vaadin.data.Property;
import com.vaadin.event.Action;

import java.util.ArrayList;
import java.util.List;

/**
 * Context menu of the XML tree: the edits that apply to the node right-clicked. Subclasses add
 * their own actions by overriding getTreeActions.
 */
public class DefaultXmlTreeViewerActionHandler implements Action.Handler
{
	private final XmlTreeViewerWithToolBar viewer;

	public DefaultXmlTreeViewerActionHandler(XmlTreeViewerWithToolBar viewer)
	{
		this.viewer = viewer;
	}

	/**
	 * Builds new action instances on every call, in menu order. Never returns null.
	 */
	public Action[] getTreeActions(TreeItem item)
	{
		XmlNodeAction[] all = new XmlNodeAction[] { new AddTextAction(), new AddElementAction(),
				new AddAttributeAction(), new EditNodeAction(), new DeleteNodeAction(), new XPathNodeAction() };
		List<Action> actions = new ArrayList<Action>();
		for (XmlNodeAction action : all)
		{
			if (action.appliesTo(item.getType()))
			{
				actions.add(action);
			}
		}
		return actions.toArray(new Action[actions.size()]);
	}

	/**
	 * No actions for the tree body (a null target) or an item without a TreeItem.
	 */
	public Action[] getActions(Object target, Object sender)
	{
		TreeItem item = getTreeItem(target);
		return (item == null) ? null : getTreeActions(item);
	}

	public void handleAction(Action action, Object sender, Object target)
	{
		TreeItem item = getTreeItem(target);
		if (item != null && action instanceof ActionExecutor)
		{
			((ActionExecutor) action).executeAction(item);
		}
	}

	private TreeItem getTreeItem(Object itemId)
	{
		TreeItem treeItem = null;
		if (itemId != null)
		{
			Item item = viewer.getTree().getItem(itemId);
			if (item != null)
			{
				Property prop = item.getItemProperty("prop.item");
				if (prop != null)
				{
					treeItem = (TreeItem) prop.getValue();
				}
			}
		}
		return treeItem;
	}
}
