/*
 * Extends Vaadin's ActionManager with copy-on-write sets for actions and handlers, which can be
 * iterated while they change without throwing ConcurrentModificationException.
 */
package com.branevel.examine.ui.utils;

import com.vaadin.event.Action;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public class ActionManager extends com.vaadin.event.ActionManager {

    protected Set<Action> ownActions = new CopyOnWriteArraySet<Action>();
    protected Set<Action.Handler> actionHandlers = new CopyOnWriteArraySet<Action.Handler>();

}
