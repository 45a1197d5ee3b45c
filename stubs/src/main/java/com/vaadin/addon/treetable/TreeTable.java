/*
 * Stand-in for the TreeTable Vaadin add-on (served by no reachable registry): hands on to
 * Vaadin 6.8's own com.vaadin.ui.TreeTable, which grew out of it.
 */
package com.vaadin.addon.treetable;

public class TreeTable extends com.vaadin.ui.TreeTable {

    public TreeTable() {
        super();
    }

    public TreeTable(String caption) {
        super(caption);
    }
}
