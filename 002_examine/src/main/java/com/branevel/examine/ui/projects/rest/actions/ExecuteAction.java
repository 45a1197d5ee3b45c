/*
 * Context-menu action that runs a REST resource from the tree. For root and sub-resource nodes it
 * loads the resource by the id on the tree item, then fires a display event followed by a run
 * event through the application's event router. Any other node type is ignored.
 */
package com.branevel.examine.ui.projects.rest.actions;

import com.branevel.examine.ExamineApp;
import com.branevel.examine.config.ConfigUtil;
import com.branevel.examine.domain.i18n.I18nHelper;
import com.branevel.examine.domain.rest.RestResource;
import com.branevel.examine.domain.rest.RestResourceService;
import com.branevel.examine.ui.projects.events.rest.DisplayResourceEvent;
import com.branevel.examine.ui.projects.events.rest.ExecuteRestResourceEvent;
import com.branevel.examine.ui.projects.rest.RestItemType;
import com.branevel.examine.ui.utils.ResourceUtils;
import com.branevel.examine.ui.utils.tree.ActionExecutor;
import com.branevel.examine.ui.utils.tree.ItemType;
import com.branevel.examine.ui.utils.tree.TreeItem;
import com.vaadin.event.Action;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Action for executing an item.
 *
 */
public class ExecuteAction
    extends Action
    implements ActionExecutor
{
    //------------------------------------------------------------------------
    // Constants
    //------------------------------------------------------------------------

    public static final Logger log = LoggerFactory.getLogger(ExecuteAction.class);
    /**
     * Caption and icon shown for this entry in the tree's context menu.
     */
    public static final String CAPTION = I18nHelper.str("run");
    public static final String ICON = "/icons/run.gif";

    //------------------------------------------------------------------------
    // Constructors
    //------------------------------------------------------------------------

    public ExecuteAction()
    {
        super(CAPTION, ResourceUtils.getIcon(ICON));
    }

    //------------------------------------------------------------------------
    // Interface Implementation
    //------------------------------------------------------------------------

    @Override
    public void executeAction(final TreeItem treeItem)
    {
        ItemType type = treeItem.getType();
        // A null type fails instanceof, so nothing is run for it.
        if (type instanceof RestItemType)
        {
            // Only resource nodes trigger a run. Projects and other types do nothing. The event
            // carries no resource and runs the one shown, so the clicked resource is shown first.
            switch ((RestItemType)type)
            {
                case ROOT_RESOURCE:
                case SUB_RESOURCE:
                {
                    // The tree item's data holds the resource id. If no resource has that id, res
                    // is null and is still passed on in the display event.
                    RestResource res = ConfigUtil.get().getBean(RestResourceService.class).getResource((Long)treeItem.getData());
                    ExamineApp.get().getEventRouter().fire(new DisplayResourceEvent(res));
                    ExamineApp.get().getEventRouter().fire(new ExecuteRestResourceEvent());
                    break;
                }
            }
        }
    }
}
