/*
 * Chooses which context-menu actions a tree node offers, based on the value in its TYPE property,
 * and forwards a chosen action to that action's own listener. The four actions are created once
 * per handler and shared across all nodes.
 */
package com.branevel.examine.ui.projects.soap.scenario.wsdl.actions;

import com.branevel.examine.ui.projects.soap.scenario.wsdl.WsdlTreeDataSource;
import com.vaadin.data.Item;
import com.vaadin.event.Action;
import com.vaadin.ui.Tree;

import org.apache.cxf.service.model.BindingOperationInfo;

/**
 * This class acts as the Action Handler for the WsdlTree object.
 */
public class ScenariosActionsHandler implements Action.Handler {

    Action createAction;
    Action deleteAction;
    Action execAction;
    Action renAction;

    public ScenariosActionsHandler() {
        createAction = new CreateScenarioAction();
        deleteAction = new DeleteScenarioAction();
        execAction = new ExecuteScenarioAction();
        renAction = new RenameScenarioAction();
    }

    @Override
    public Action[] getActions(Object target, Object sender) {
        Action[] actions = null;

        Item item = ((Tree) sender).getItem(target);

        if (item != null) {
            Object type = item.getItemProperty(WsdlTreeDataSource.Prop.TYPE).getValue();
            // Binding-operation nodes offer only creation, while Long values mark scenario nodes,
            // which offer delete, execute and rename. Any other value or a missing item returns
            // null, meaning no actions.
            if (type instanceof BindingOperationInfo) {
                actions = new Action[]{createAction};
            } else if (type instanceof Long) {
                actions = new Action[]{deleteAction, execAction, renAction};
            }
        }

        return actions;
    }

    @Override
    public void handleAction(Action action, Object sender, Object target) {
        // Each action built here is its own listener, so the call is passed straight through; an
        // action that is not a listener is ignored.
        if (action instanceof Action.Listener) {
            ((Action.Listener) action).handleAction(sender, target);
        }
    }
}
