/*
 * Supplies the context-menu actions for nodes of the REST tree and dispatches the one chosen. Both
 * callbacks find a node's TreeItem through the "prop.item" property of the tree's container item.
 * Project nodes get "new root resource" and "delete"; every other node type gets "new
 * sub-resource", "delete" and "run". When no TreeItem is found, getActions returns null and no
 * menu entries appear. Fresh action instances are built on every getActions call.
 */
package com.branevel.examine.ui.projects.rest.actions;

import com.branevel.examine.ui.projects.rest.RestItemType;
import com.branevel.examine.ui.utils.tree.ActionExecutor;
import com.branevel.examine.ui.utils.tree.ItemType;
import com.branevel.examine.ui.utils.tree.TreeItem;
import com.vaadin.data.Container;
import com.vaadin.data.Item;
import com.vaadin.data.Property;
import com.vaadin.event.Action;
import com.vaadin.ui.Tree;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Handler for actions on the Tree.
 *
 */
public class ResourceTreeActionHandler
    implements Action.Handler
{
    //------------------------------------------------------------------------
    // Constants
    //------------------------------------------------------------------------

    public static final Logger log = LoggerFactory.getLogger(ResourceTreeActionHandler.class);

    //------------------------------------------------------------------------
    // Private Methods
    //------------------------------------------------------------------------

    private TreeItem getTreeItem(Object itemId, Tree tree)
    {
        // Returns null when the id is not in the container or the item has no "prop.item"
        // property; that name must match the property the tree's container was filled with.
        TreeItem treeItem = null;
        Container container = tree.getContainerDataSource();
        Item item = container.getItem(itemId);
        if (item != null)
        {
            Property prop = item.getItemProperty("prop.item");
            if (prop != null)
            {
                treeItem = (TreeItem)prop.getValue();
            }
        }
        return treeItem;
    }

    /**
     * Builds the actions for resource nodes; the list order is the order they are offered in.
     */
    private Action[] getResourceActions()
    {
        List<Action> actions = new ArrayList<Action>();
        actions.add(new NewSubResourceAction());
        actions.add(new DeleteAction());
        actions.add(new ExecuteAction());

        return actions.toArray(new Action[actions.size()]);
    }

    /**
     * Project nodes get no run action; they can only gain a root resource or be deleted.
     */
    private Action[] getProjectActions()
    {
        List<Action> actions = new ArrayList<Action>();
        actions.add(new NewRootResourceAction());
        actions.add(new DeleteAction());

        return actions.toArray(new Action[actions.size()]);
    }

    //------------------------------------------------------------------------
    // Interface Implementation
    //------------------------------------------------------------------------

    @Override
    public Action[] getActions(Object target, Object sender)
    {
        // Stays null when the target has no TreeItem, which means no actions are offered.
        Action[] actions = null;
        TreeItem item = getTreeItem(target, (Tree)sender);
        if (item != null)
        {
            ItemType type = item.getType();
            // Any type other than REST_PROJECT, including a null type, gets the resource actions.
            if (type == RestItemType.REST_PROJECT)
            {
                actions = getProjectActions();
            }
            else
            {
                actions = getResourceActions();
            }
        }

        return actions;
    }

    /**
     * Both callbacks cast the sender to Tree, so this handler only works when registered on a
     * Tree.
     */
    @Override
    public void handleAction(Action action, Object sender, Object target)
    {
        // Only actions implementing ActionExecutor are run. The item may be null and is passed on
        // unchecked. The node acted on becomes the current node.
        if (action != null && action instanceof ActionExecutor)
        {
            ((Tree)sender).select(target);
            // The TreeItem is looked up again here instead of being kept from getActions.
            TreeItem item = getTreeItem(target, (Tree)sender);
            ((ActionExecutor)action).executeAction(item);
        }
    }
}
