/*
 * Context-menu action on a project node that adds a new root resource. It loads the project once
 * when the action runs, then opens a RootResourceDialog whose fireResourceCreatedEvt hook is
 * overridden. When that hook receives the new resource, it attaches it to the loaded project,
 * saves the resource, and updates the project. It then closes the dialog and fires a creation
 * event tied to the project's tree node.
 */
package com.branevel.examine.ui.projects.rest.actions;

import com.branevel.examine.ExamineApp;
import com.branevel.examine.config.ConfigUtil;
import com.branevel.examine.domain.i18n.I18nHelper;
import com.branevel.examine.domain.rest.RestProject;
import com.branevel.examine.domain.rest.RestProjectsService;
import com.branevel.examine.domain.rest.RestResource;
import com.branevel.examine.domain.rest.RestResourceService;
import com.branevel.examine.ui.projects.events.rest.RestResourceCreatedEvent;
import com.branevel.examine.ui.projects.rest.RootResourceDialog;
import com.branevel.examine.ui.utils.ResourceUtils;
import com.branevel.examine.ui.utils.tree.ActionExecutor;
import com.branevel.examine.ui.utils.tree.TreeItem;
import com.vaadin.event.Action;

/**
 * Action to create a new root resource.
 *
 */
public class NewRootResourceAction
    extends Action
    implements ActionExecutor
{
    //------------------------------------------------------------------------
    // Constants
    //------------------------------------------------------------------------

    public static final String CAPTION = I18nHelper.str("root.resource");
    /**
     * Icon path resolved through ResourceUtils.getIcon in the constructor.
     */
    public static final String ICON_ROOT_RES = "/icons/root-resource.png";

    //------------------------------------------------------------------------
    // Constructors
    //------------------------------------------------------------------------

    public NewRootResourceAction()
    {
        super(CAPTION, ResourceUtils.getIcon(ICON_ROOT_RES));
    }

    //------------------------------------------------------------------------
    // Private Methods
    //------------------------------------------------------------------------

    private void updateProjectInDB(RestProject proj)
    {
        // Saves the project after it has been changed in memory, here after a new root resource
        // has been added.
        RestProjectsService projSvc = getProjectsService();
        projSvc.updateProject(proj);
    }

    /**
     * Looks the service up from ConfigUtil on every call instead of caching it in a field.
     */
    private RestProjectsService getProjectsService()
    {
        return ConfigUtil.get().getBean(RestProjectsService.class);
    }

    private RestProject getProject(TreeItem treeItem)
    {
        // A project node's data is the project's Long id.
        Long id = (Long)treeItem.getData();
        return getProjectsService().getProject(id);
    }

    //------------------------------------------------------------------------
    // Public Methods
    //------------------------------------------------------------------------

    @Override
    public void executeAction(final TreeItem treeItem)
    {
        // Final so the anonymous dialog can capture it; the same instance is changed later in the
        // callback.
        final RestProject proj = getProject(treeItem);

        RootResourceDialog dlg = new RootResourceDialog()
        {
            @Override
            protected void fireResourceCreatedEvt(RestResource rootRes)
            {
                // The resource joins the in-memory project first and is then saved on its own.
                // rootRes is replaced by what saveResource returns, so the event below carries the
                // saved instance.
                proj.addResource(rootRes);
                RestResourceService resSvc = ConfigUtil.get().getBean(RestResourceService.class);
                rootRes = resSvc.saveResource(rootRes);
                // The project is updated after the resource is added, so its stored state includes
                // the new root resource.
                updateProjectInDB(proj);
                close();
                RestResourceCreatedEvent evt =
                    new RestResourceCreatedEvent(rootRes, treeItem);
                ExamineApp.get().getEventRouter().fire(evt);
            }
        };
        // The dialog opens as a sub-window of the main window; the rest happens only when its hook
        // is called.
        ExamineApp.get().getMainWindow().addWindow(dlg);
    }
}
