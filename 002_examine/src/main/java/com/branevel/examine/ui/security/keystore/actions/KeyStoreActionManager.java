/*
 * Keeps the keystore browser tree and registers one KeyStoreActionHandler, passing itself as that
 * handler's mediator.
 */
package com.branevel.examine.ui.security.keystore.actions;

import com.branevel.examine.ui.utils.ActionManager;
import com.vaadin.ui.Tree;

/**
 * Management of tree browser actions.
 *
 */
public class KeyStoreActionManager extends ActionManager {
    private Tree tree;
    
    public KeyStoreActionManager(Tree tree) {
        this.tree = tree;
        // The tree is assigned before the handler is created, so getTree already returns it.
        initHandlers();
    }
    
    private void initHandlers() {
        addActionHandler(new KeyStoreActionHandler(this));
    }

    public Tree getTree() {
        return tree;
    }
}
