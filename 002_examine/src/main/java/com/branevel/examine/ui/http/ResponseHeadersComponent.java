/*
 * Holds a full-size ResponseHeadersTable as its only child and forwards header loading, clearing
 * and the caption to it.
 */
package com.branevel.examine.ui.http;

import com.vaadin.ui.VerticalLayout;

import java.util.Map;

public class ResponseHeadersComponent extends VerticalLayout {
    ResponseHeadersTable table;

    public ResponseHeadersComponent() {
        initUI();
    }

    private void initUI() {
        setSizeFull();
        addTable();
    }

    private void addTable() {
        table = new ResponseHeadersTable();
        addComponent(table);
    }

    public void addProperties(Map<String, String>httpHeaders){
        table.addProperties(httpHeaders);
    }

    public void clear() {
        table.clear();
    }

    /**
     * This override puts the caption on the inner table instead of on this layout.
     */
    public void setCaption(String caption){
        table.setCaption(caption);
    }
}
