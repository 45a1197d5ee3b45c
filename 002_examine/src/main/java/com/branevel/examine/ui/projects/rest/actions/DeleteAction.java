/*
 * Context-menu action that deletes a REST project or resource after the user confirms.
 * executeAction treats only REST_PROJECT nodes as projects and shows a confirmation naming the
 * item. On confirmation, deleteItem sends the node's id to deleteProject or deleteResource, then
 * fires an event to remove the node from the tree. Deleting a resource first removes the test
 * cases of the resource and all its descendants from the owner's test suites. It then detaches the
 * resource from its project or parent resource and saves that owner. Both paths reload the entity
 * by id and only log a warning when it is not found.
 */
package com.branevel.examine.ui.projects.rest.actions;

import com.branevel.examine.ExamineApp;
import com.branevel.examine.config.ConfigUtil;
import com.branevel.examine.domain.i18n.I18nHelper;
import com.branevel.examine.domain.rest.RestProject;
import com.branevel.examine.domain.rest.RestProjectsService;
import com.branevel.examine.domain.rest.RestResource;
import com.branevel.examine.domain.rest.RestResourceService;
import com.branevel.examine.domain.tests.TestSuite;
import com.branevel.examine.domain.tests.TestSuiteManager;
import com.branevel.examine.ui.projects.events.rest.DeleteResourceTreeItemEvent;
import com.branevel.examine.ui.projects.rest.RestItemType;
import com.branevel.examine.ui.utils.ResourceUtils;
import com.branevel.examine.ui.utils.tree.ActionExecutor;
import com.branevel.examine.ui.utils.tree.ItemType;
import com.branevel.examine.ui.utils.tree.TreeItem;
import com.vaadin.event.Action;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.vaadin.dialogs.ConfirmDialog;

/**
 * Action for deleting an item.
 *
 */
public class DeleteAction
    extends Action
    implements ActionExecutor
{
    //------------------------------------------------------------------------
    // Constants
    //------------------------------------------------------------------------

    public static final Logger log = LoggerFactory.getLogger(DeleteAction.class);
    public static final String CAPTION = I18nHelper.str("delete");
    /**
     * Icon path handed to ResourceUtils.getIcon when the action is constructed.
     */
    public static final String ICON = "/icons/delete-small.gif";

    //------------------------------------------------------------------------
    // Constructors
    //------------------------------------------------------------------------

    public DeleteAction()
    {
        super(CAPTION, ResourceUtils.getIcon(ICON));
    }

    //------------------------------------------------------------------------
    // Private Methods
    //------------------------------------------------------------------------

    private void deleteItem(boolean isProject, Object data, TreeItem item)
    {
        // The tree item's data is expected to be the Long id of the project or resource; any other
        // type fails at the cast.
        if (isProject)
        {
            deleteProject((Long)data);
        }
        else
        {
            deleteResource((Long)data);
        }
        // The tree event fires even when the entity was not found, so the node leaves the tree
        // either way.
        DeleteResourceTreeItemEvent evt = new DeleteResourceTreeItemEvent(item);
        ExamineApp.get().getEventRouter().fire(evt);
    }

    /**
     * Reloads the project to check that it exists and to get its name for the tray message, then
     * deletes it by id.
     */
    private void deleteProject(Long id)
    {
        log.debug(I18nHelper.str("deleting.project.with.id"), id);
        RestProjectsService svc = ConfigUtil.get().getBean(RestProjectsService.class);
        RestProject project = svc.getProject(id);
        if (project != null)
        {
            RestProjectsService projSvc = ConfigUtil.get().getBean(RestProjectsService.class);
            projSvc.deleteProject(project.getId());
            ExamineApp.get().showTrayMessage(I18nHelper.str("deleted.rest.project.0.successfully", project.getProjectDetail().getName()));
        }
        else
        {
            log.warn(I18nHelper.str("could.not.find.project.with.id.to.delete"), id);
        }
    }

    /**
     * Reloads the resource by id; deletion goes through its owner rather than a direct delete call
     * on the resource.
     */
    private void deleteResource(Long id)
    {
        log.debug(I18nHelper.str("deleting.resource.with.id"), id);
        RestResourceService svc = ConfigUtil.get().getBean(RestResourceService.class);
        RestResource resource = svc.getResource(id);
        if (resource != null)
        {
            // As for SOAP scenarios, the test cases of the resource and its sub-resources leave
            // the owner's suites first.
            TestSuiteManager tsMgr = ConfigUtil.get().getBean(TestSuiteManager.class);
            // The suites searched are those of the user who owns the resource's project.
            removeFromSuites(tsMgr, resource, tsMgr.getTestSuitesForUser(resource.getRestProject().getProjectDetail().getOwner()));
            // A root resource is dropped from its project's list and the project is updated. A
            // sub-resource is dropped from its parent, which is then saved. Either way the change
            // is persisted only through the owner.
            if (resource.isRootResource())
            {
                log.debug(I18nHelper.str("deleting.root.resource.with.id"), resource.getName(), resource.getId());
                RestProject project = resource.getRestProject();
                project.removeResource(resource);
                RestProjectsService projSvc = ConfigUtil.get().getBean(RestProjectsService.class);
                projSvc.updateProject(project);
            }
            else
            {
                log.debug(I18nHelper.str("deleting.subresource.with.id"), resource.getName(), resource.getId());
                RestResource parentResource = resource.getParentResource();
                parentResource.removeResource(resource);
                RestResourceService resSvc = ConfigUtil.get().getBean(RestResourceService.class);
                resSvc.saveResource(parentResource);
            }
            log.debug(I18nHelper.str("deleted.resource.0.and.id.1.successfully", resource.getName(), resource.getId()));
            ExamineApp.get().showTrayMessage(I18nHelper.str("deleted.resource.0.successfully", resource.getName()));
        }
        else
        {
            log.warn(I18nHelper.str("could.not.find.resource.with.id.to.delete"), id);
        }
    }

    /**
     * Depth-first walk that removes each resource's test case from the given suites. For example,
     * a root with two sub-resources, each having one child, removes five test cases; the same
     * suite list is reused at every level.
     */
    private void removeFromSuites(TestSuiteManager tsMgr, RestResource resource, List<TestSuite> suites)
    {
        tsMgr.removeTestCaseFromTestSuite(resource.getTestCase(), suites);
        for (RestResource subResource : resource.getSubResources())
        {
            removeFromSuites(tsMgr, subResource, suites);
        }
    }

    //------------------------------------------------------------------------
    // Interface Implementation
    //------------------------------------------------------------------------

    @Override
    public void executeAction(final TreeItem treeItem)
    {
        // Starts false, so any type other than REST_PROJECT, including a null or non-REST type, is
        // handled as a resource.
        boolean isProject = false;
        ItemType type = treeItem.getType();
        if (type != null && type instanceof RestItemType)
        {
            RestItemType restItemType = (RestItemType)type;
            switch (restItemType)
            {
                case REST_PROJECT:
                {
                    isProject = true;
                    break;
                }
            }
        }
        // The anonymous listener can only capture final locals, hence the copy.
        final boolean finalIsProject = isProject;
        // The message template receives the kind of item ("project" or "resource") and the node's
        // name.
        ConfirmDialog.show(ExamineApp.get().getMainWindow(),
            I18nHelper.str("delete.0.1",
                    isProject ?
                        I18nHelper.str("project") :
                            I18nHelper.str("resource"), treeItem.getName()),
            new ConfirmDialog.Listener()
            {
                @Override
                public void onClose(ConfirmDialog dlg)
                {
                    // Only a confirmed dialog deletes; cancelling or closing it leaves everything
                    // unchanged.
                    if (dlg.isConfirmed())
                    {
                        deleteItem(finalIsProject, treeItem.getData(), treeItem);
                    }
                }
            });
    }
}
