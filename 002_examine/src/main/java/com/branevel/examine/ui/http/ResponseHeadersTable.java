/*
 * Shows response headers in a read-only table with two string columns, name and value: rows cannot
 * be selected, sorting is disabled, and each column takes half the width.
 */
package com.branevel.examine.ui.http;

import com.branevel.examine.domain.i18n.I18nHelper;
import com.vaadin.data.Item;
import com.vaadin.ui.Table;
import com.vaadin.ui.themes.Reindeer;

import java.util.Map;
import java.util.Set;

public class ResponseHeadersTable extends Table {

    public static final String PROP_NAME = "prop.name";
    public static final String PROP_VAL = "prop.val";

    public ResponseHeadersTable() {
        initUI();
    }

    private void initUI() {
        setSizeFull();
        setSelectable(false);
        setStyleName(Reindeer.TABLE_BORDERLESS);
        setSortDisabled(true);
        addContainerProperty(PROP_NAME, String.class, "");
        addContainerProperty(PROP_VAL, String.class, "");
        setVisibleColumns(new String[]{PROP_NAME, PROP_VAL});
        
        setColumnHeaders(new String[]{I18nHelper.str("name"), 
                I18nHelper.str("value")});
        
        setColumnExpandRatio(PROP_NAME, 0.5f);
        setColumnExpandRatio(PROP_VAL, 0.5f);
    }

    /**
     * Replaces the whole content: rows are removed first, so a null or empty map leaves the table
     * empty. Each key gets one row, in the map's key iteration order.
     */
    public void addProperties(Map<String, String> headers) {
        removeAllItems();
        
        if (headers != null && !headers.isEmpty()){
            Set<String>names = headers.keySet();
            for (String name : names) {
                // addItem() with no argument creates a row with a generated id, which is then used
                // to fetch the item and set its two properties.
                Object id = addItem();
                Item item = getItem(id);
                item.getItemProperty(PROP_NAME).setValue(name);
                item.getItemProperty(PROP_VAL).setValue(headers.get(name));
            }
        }
    }

    public void clear() {
        removeAllItems();
    }
}
