/*
 * Event object that carries one ActionExecutor, so whoever handles the event can obtain the action
 * to run.
 */
package com.branevel.examine.ui.security.keystore.events;

import com.branevel.examine.domain.events.Event;
import com.branevel.examine.ui.utils.tree.ActionExecutor;

@Event
public class ExecuteActionEvent {
    ActionExecutor action;

    public ActionExecutor getAction() {
        return action;
    }

    public void setAction(ActionExecutor action) {
        this.action = action;
    }
}
