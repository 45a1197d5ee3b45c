package com.branevel.examine.ui.projects.rest;

import com.branevel.examine.ExamineApp;
import com.branevel.examine.config.ConfigUtil;
import com.branevel.examine.domain.events.EventSubscriber;
import com.branevel.examine.domain.i18n.I18nHelper;
import com.branevel.examine.domain.rest.RestProject;
import com.branevel.examine.domain.rest.RestProjectsService;
import com.branevel.examine.domain.rest.RestResource;
import com.branevel.examine.domain.rest.RestResourceService;
import com.branevel.examine.ui.projects.events.CloseRestProjectViewEvent;
import com.branevel.examine.ui.projects.events.rest.CreateRootResourceEvent;
import com.branevel.examine.ui.projects.events.rest.DeleteCurrentTreeItemEvent;
import com.branevel.examine.ui.projects.events.rest.DeleteResourceTreeItemEvent;
import com.branevel.examine.ui.projects.events.rest.DisplayResourceEvent;
import com.branevel.examine.ui.projects.events.rest.DisplayRestProjectEvent;
import com.branevel.examine.ui.projects.events.rest.RestResourceCreatedEvent;
import com.branevel.examine.ui.projects.rest.actions.DeleteAction;
import com.branevel.examine.ui.projects.rest.actions.NewRootResourceAction;
import com.branevel.examine.ui.projects.rest.actions.ResourceTreeActionHandler;
import com.branevel.examine.ui.utils.tree.TreeItem;
import com.branevel.examine.ui.utils.tree.TreeUtils;
import com.vaadin.data.Item;
import com.vaadin.data.util.HierarchicalContainer;
import com.vaadin.event.ItemClickEvent;

import java.util.Collection;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Keeps the resource tree in step with the event router. It turns node clicks into display events
 * and applies create and delete events to the container. It subscribes in the constructor and
 * stays subscribed until closeView is called.
 */
public class ResourceTreeController
{
    public static final Logger log = LoggerFactory.getLogger(ResourceTreeController.class);

    private ResourceTree tree;
    private ResourceTreeActionHandler actionHandler;
    private ResourceTreeDataSource ds;

    public ResourceTreeController(ResourceTree tree)
    {
        this.tree = tree;

        // Setup our model and manage tree layout
        ds = new ResourceTreeDataSource();
        tree.setContainerDataSource(ds);

        // Ensure clicks on tree items are handled
        tree.addListener(new com.vaadin.event.ItemClickEvent.ItemClickListener() {
            public void itemClick(ItemClickEvent event)
            {
                // Right clicks are left to the action handler's context menu, so they do not also
                // open the item.
                if(event.getButton() != ItemClickEvent.BUTTON_RIGHT) {
                    // Every node keeps its TreeItem in "prop.item" (filled by
                    // ResourceTreeDataSource.addItem), which is how the domain id and type are
                    // recovered.
                    TreeItem item = (TreeItem)event.getItem().getItemProperty("prop.item").getValue();
                    handleItemSelection(item);
                }
            }
        });

        // Add context menu on right click
        actionHandler = new ResourceTreeActionHandler();
        tree.addActionHandler(actionHandler);

        // From here on the router delivers events to this controller until closeView removes it.
        ExamineApp.get().getEventRouter().addSubscriber(this);
    }

    private void selectItem(Object itemId)
    {
        if(itemId != null) {
            tree.select(itemId);
            Item item = tree.getItem(itemId);
            TreeItem treeItem = (TreeItem)item.getItemProperty("prop.item").getValue();
            handleItemSelection(treeItem);
        }
    }

    /** Load tree from project data */
    public void displayProject(RestProject proj)
    {
        // Clear first so loading a project replaces the tree rather than adding a second project
        // node.
        ds.removeAllItems();
        ds.load(proj);
        TreeUtils.expandAll(tree);
        // The project node is the current node until a resource is shown.
        tree.select(ds.firstItemId());
    }

    public void displayResource(RestResource resource)
    {
        // Reloads the whole project tree, makes the resource's node the current node and then
        // fires the resource event.
        displayProject(resource.getRestProject());
        for(Object itemId : ds.getItemIds()) {
            TreeItem item = (TreeItem)ds.getItem(itemId).getItemProperty("prop.item").getValue();
            if(item.getType() != RestItemType.REST_PROJECT && item.getData().equals(resource.getId())) {
                tree.select(itemId);
            }
        }
        fireOpenResourceEvent(resource);
    }

    /** Handle selection of a tree node */
    public void handleItemSelection(TreeItem item)
    {
        if(item != null) {
            // The item's data is the domain entity id, not the container item id.
            Long id = (Long)item.getData();
            RestItemType type = (RestItemType)item.getType();

            switch(type) {
            case REST_PROJECT:
                selectProject(id);
                break;

            case ROOT_RESOURCE:
            case SUB_RESOURCE:
                selectResource(id);
                break;

            // Any other item type is ignored.
            default:
                break;
            }
        }
    }

    /**
     * Handle selection of RestProject - fire event so that project details view can be updated
     * @param projId id of the RestProject
     */
    private void selectProject(Long projId)
    {
        RestProjectsService projSvc = ConfigUtil.get().getBean(RestProjectsService.class);
        RestProject proj = projSvc.getProject(projId);
        fireOpenProjectEvent(proj);
    }

    /**
     * Handle selection of RestResource - fire event so that resource view can be updated
     * @param resId id of the RestResource
     */
    private void selectResource(Long resId)
    {
        RestResourceService resSvc = ConfigUtil.get().getBean(RestResourceService.class);
        RestResource res = resSvc.getResource(resId);
        fireOpenResourceEvent(res);
    }

    /** Fire an event to open the specified project in the project details view*/
    private void fireOpenProjectEvent(RestProject proj)
    {
        DisplayRestProjectEvent evt = new DisplayRestProjectEvent(proj);
        ExamineApp.get().getEventRouter().fire(evt);
    }

    /** Fire an event to open the specified resource in the resource view */
    private void fireOpenResourceEvent(RestResource res)
    {
        DisplayResourceEvent evt = new DisplayResourceEvent(res);
        ExamineApp.get().getEventRouter().fire(evt);
    }

    @EventSubscriber(CreateRootResourceEvent.class)
    public void handlCreateRootResource(CreateRootResourceEvent evt)
    {
        // Acts on the current tree node: the project node while the project is shown.
        Object id = tree.getValue();

        TreeItem treeItem = (TreeItem)ds.getItem(id).getItemProperty("prop.item").getValue();
        new NewRootResourceAction().executeAction(treeItem);
    }

    @EventSubscriber(DeleteCurrentTreeItemEvent.class)
    public void handleDeleteCurrentTreeItem(DeleteCurrentTreeItemEvent evt)
    {
        // The current node (the project or resource shown) decides what is deleted.
        Object id = tree.getValue();

        TreeItem treeItem = (TreeItem)ds.getItem(id).getItemProperty("prop.item").getValue();
        new DeleteAction().executeAction(treeItem);
    }

    @EventSubscriber(RestResourceCreatedEvent.class)
    public void handleCreateNewResource(RestResourceCreatedEvent evt)
    {
        RestResource resource = evt.getResource();

        TreeItem parentNode = evt.getParent();

        if(parentNode != null) {

            Object parentId = parentNode.getId();
            // A parent added without children has children disallowed, so this must be allowed
            // before the new child is attached.
            tree.setChildrenAllowed(parentId, true);
            TreeItem resItem = ds.addResource(parentNode, resource);

            if(resItem != null) {
                // Expand the parent so the new node is visible before it is selected.
                tree.expandItem(parentId);
                Object itemId = resItem.getId();
                log.trace(I18nHelper.str("selecting.resource.with.item.id"), itemId);
                selectItem(itemId);
            }
            else {
                log.error(I18nHelper.str("newly.added.resource.tree.item.was.null"));
            }
        }
        else {
            log.error(I18nHelper.str("parent.node.for.new.rest.resource.is.unknown"));
        }
    }

    @EventSubscriber(DeleteResourceTreeItemEvent.class)
    public void handleDeleteTreeItem(DeleteResourceTreeItemEvent evt)
    {
        TreeItem item = evt.getItem();

        // Removes the item together with all of its descendants.
        boolean isRemoved = HierarchicalContainer.removeItemRecursively(ds, item.getId());
        if(isRemoved) {
            Object id = null;
            TreeItem parent = item.getParent();
            if(parent != null) { // indicates the removed item was not the project node
                id = parent.getId();
                // After the last child goes, the parent becomes a leaf so it no longer shows an
                // expand handle.
                Collection children = ds.getChildren(id);
                if(children == null || children.isEmpty()) {
                    ds.setChildrenAllowed(id, false);
                }
            }

            if(id == null) {
                id = ds.firstItemId(); // fall back to the first item in the tree
            }

            if(id != null) {
                selectItem(id);
            }
            else {
                // tree is empty ==> close the project view, which then displays all projects
                ExamineApp.get().getEventRouter().fire(new CloseRestProjectViewEvent());
            }
        }
    }

    /**
     * Must be called when the view is discarded; otherwise this controller keeps receiving events.
     */
    public void closeView()
    {
        log.debug(I18nHelper.str("unregistering.subscriber.resource.tree.controller"), this);
        ExamineApp.get().getEventRouter().removeSubscriber(this);
    }
}
