/*
 * Offers a single validate action in a tree's context menu, but only on rows whose stored item is
 * a schema. When the action is chosen, it publishes a schema-validation event carrying the schema
 * id read from that row. The same RunValidationAction instance serves as the menu action and
 * travels inside the event, so subscribers run validation through it.
 */
package com.branevel.examine.ui.tools.xsd.validator;

import com.branevel.examine.ExamineApp;
import com.branevel.examine.ui.tools.xsd.tree.SchemasItemType;
import com.branevel.examine.ui.tools.xsd.validator.events.RunSchemaValidationEvent;
import com.branevel.examine.ui.utils.tree.ItemType;
import com.branevel.examine.ui.utils.tree.TreeItem;
import com.vaadin.data.Item;
import com.vaadin.event.Action;
import com.vaadin.ui.Tree;

public class ValidationActionHandler implements Action.Handler {
    RunValidationAction validate = new RunValidationAction();

    @Override
    public Action[] getActions(Object target, Object sender) {
        // Stays null, meaning no actions, unless the sender is a Tree and the target row holds a
        // TreeItem of type SCHEMA.
        Action[] actions = null;
        if (sender instanceof Tree) {
            Tree tree = (Tree)sender;
            Item item = tree.getItem(target);

            if (item != null) {
                Object val = item.getItemProperty("prop.item").getValue();
                if (val instanceof TreeItem) {
                    TreeItem treeItem = (TreeItem)val;
                    ItemType type = treeItem.getType();
                    if (type == SchemasItemType.SCHEMA) {
                        actions = new Action[] { validate };
                    }
                }
            }
        }
        return actions;
    }

    @Override
    public void handleAction(Action action, Object sender, Object target) {
        // The action argument is not checked, so any action reaching this handler from a tree
        // leads to the same event.
        if (sender instanceof Tree) {
            Tree tree = (Tree)sender;
            Item item = tree.getItem(target);
            Object value = item.getItemProperty("schema.id").getValue();
            // Only a Long id produces an event; any other or missing value in "schema.id" is
            // silently ignored.
            if (value instanceof Long) {
                Long schId = (Long)value;
                RunSchemaValidationEvent evt =
                        new RunSchemaValidationEvent(validate, schId);
                ExamineApp.get().getEventRouter().fire(evt);
            }
        }
    }
}
