/*
 * Context-menu action on a resource node that adds a child resource. It loads the parent by the id
 * on the tree item and does nothing if none is found. Otherwise it opens a SubResourceDialog whose
 * fireResourceCreatedEvt hook is overridden. When the hook runs after validation, the child,
 * already built with the parent set, is saved and the dialog closed. An event carrying the child
 * and the parent's tree node is then fired. Unlike root creation, only the child is saved; the
 * parent is not updated here.
 */
package com.branevel.examine.ui.projects.rest.actions;

import com.branevel.examine.ExamineApp;
import com.branevel.examine.config.ConfigUtil;
import com.branevel.examine.domain.i18n.I18nHelper;
import com.branevel.examine.domain.rest.RestResource;
import com.branevel.examine.domain.rest.RestResourceService;
import com.branevel.examine.ui.projects.events.rest.RestResourceCreatedEvent;
import com.branevel.examine.ui.projects.rest.SubResourceDialog;
import com.branevel.examine.ui.utils.ResourceUtils;
import com.branevel.examine.ui.utils.tree.ActionExecutor;
import com.branevel.examine.ui.utils.tree.TreeItem;
import com.vaadin.event.Action;

/**
 * Action to create a new sub resource.
 *
 */
public class NewSubResourceAction
    extends Action
    implements ActionExecutor
{
    //------------------------------------------------------------------------
    // Constants
    //------------------------------------------------------------------------

    public static final String CAPTION = I18nHelper.str("sub.resource");
    /**
     * Icon path resolved through ResourceUtils.getIcon in the constructor.
     */
    public static final String ICON_SUB_RES = "/icons/sub-resource.png";

    //------------------------------------------------------------------------
    // Constructors
    //------------------------------------------------------------------------

    public NewSubResourceAction()
    {
        super(CAPTION, ResourceUtils.getIcon(ICON_SUB_RES));
    }

    //------------------------------------------------------------------------
    // Private Methods
    //------------------------------------------------------------------------

    private void saveResourceInDB(RestResource subRes)
    {
        // The value returned by saveResource is not kept, so the event fires with the instance the
        // dialog built.
        RestResourceService resSvc = getResourceService();
        resSvc.saveResource(subRes);
    }

    /**
     * Fetched from ConfigUtil on each call rather than held in a field.
     */
    private RestResourceService getResourceService()
    {
        return ConfigUtil.get().getBean(RestResourceService.class);
    }

    private RestResource getResource(TreeItem item)
    {
        // A resource node's data is the resource's Long id.
        Long id = (Long)item.getData();
        return getResourceService().getResource(id);
    }

    //------------------------------------------------------------------------
    // Public Methods
    //------------------------------------------------------------------------

    @Override
    public void executeAction(final TreeItem treeItem)
    {
        RestResource parentRes = getResource(treeItem);

        // If no resource is found, the action ends silently without opening a dialog.
        if (parentRes != null)
        {
            SubResourceDialog dlg = new SubResourceDialog(parentRes)
            {
                @Override
                protected void fireResourceCreatedEvt(RestResource subRes)
                {
                    // Replaces the dialog's default event, which carries no tree item, with save,
                    // close and an event tied to the parent's node.
                    saveResourceInDB(subRes);
                    close();
                    RestResourceCreatedEvent evt =
                        new RestResourceCreatedEvent(subRes, treeItem);
                    ExamineApp.get().getEventRouter().fire(evt);
                }
            };
            ExamineApp.get().getMainWindow().addWindow(dlg);
        }
    }
}
