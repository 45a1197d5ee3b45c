/*
 * Turns a Properties object into a container with name and value string columns, one auto-id item
 * per property, and skips names that start with two dashes.
 */
package com.branevel.examine.ui.utils;

import com.vaadin.data.Item;
import com.vaadin.data.util.IndexedContainer;

import java.util.Properties;
import java.util.Set;

public class PropertiesIndexedContainer extends IndexedContainer {

    Properties props;
    public static final String PROP_NAME = "prop.name";
    public static final String PROP_VAL = "prop.val";

    public PropertiesIndexedContainer(Properties props) {
        super();
        this.props = props;
        initContainer();
    }

    private void initContainer() {

        addContainerProperty(PROP_NAME, String.class, "");
        addContainerProperty(PROP_VAL, String.class, "");

        if (props != null && !props.isEmpty()) {
            // stringPropertyNames includes defaults and keeps only String keys and values; its
            // order is unspecified, so row order can differ from the source.
            Set<String> names = props.stringPropertyNames();
            for (String name : names) {
                // For example, '--debug' is skipped while 'debug' is added.
                if (name.startsWith("--")) {
                    continue;
                }
                String val = props.getProperty(name);

                Object id = addItem();
                Item item = getItem(id);
                if (item != null) {
                    item.getItemProperty(PROP_NAME).setValue(name);
                    item.getItemProperty(PROP_VAL).setValue(val);
                }
            }
        }
    }
}
