/*
 * Shows an editable list of name/value pairs, each row holding two text fields, plus a generated
 * checkbox column for marking rows to delete. addProperties replaces all rows from a map, addRow
 * appends one, and getProperties reads the current text of every row back into a new map. Ticking
 * a checkbox adds the row's item id to a shared list that deleteSelectedRows walks, and unticking
 * removes it. No separate save step exists, because the text fields themselves hold the edited
 * values.
 */
package com.branevel.examine.ui.utils;

import com.branevel.examine.domain.i18n.I18nHelper;
import com.vaadin.data.Item;
import com.vaadin.data.Property;
import com.vaadin.ui.CheckBox;
import com.vaadin.ui.Component;
import com.vaadin.ui.Table;
import com.vaadin.ui.TextField;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PropertiesTable extends Table {
	
	public static final String SEL = "";
	public static final String NAME = I18nHelper.str("name");
	public static final String VALUE = I18nHelper.str("value");
	public static final String TABLE_CAPTION = I18nHelper.str("add.remove.properties");
	public static final String PROP_SEL = "prop.row.select";
	public static final String PROP_NAME = "prop.name";
	public static final String PROP_VAL = "prop.val";

	private static Logger logger = LoggerFactory.getLogger(PropertiesTable.class);
	
	/**
	 * Item ids of rows whose checkbox is ticked, in ticking order; only the checkbox listeners
	 * change it and deleteSelectedRows reads it.
	 */
	private List<Object> itemsToBeDeleted = null;
	private String caption;
	private String[] colHeaderNames;
	
	public PropertiesTable() {
		this(TABLE_CAPTION);
	}
	
	public PropertiesTable(String caption) {
		this (caption, new String[] {SEL, NAME, VALUE});
	}
	
	public PropertiesTable(String caption, String[] colHeaderNames) {
		super();
		this.caption = caption;
		this.colHeaderNames = colHeaderNames;
		init();
	}

	private void init() {
		
		setCaption(caption);
		setPageLength(8);
		setSortDisabled(true);
		setWidth("100%");
		// The name and value columns share the free width half and half.
		setColumnExpandRatio(PropertiesTable.PROP_NAME, 0.5f);
		setColumnExpandRatio(PropertiesTable.PROP_VAL, 0.5f);

		// A checkbox is made for each rendered cell and carries its row's item id in its data, so
		// the listener knows its row without a lookup.
		addGeneratedColumn(PropertiesTable.PROP_SEL, new Table.ColumnGenerator() {
			
			public Component generateCell(Table source, final Object itemId, final Object columnId) {
				final CheckBox cb = new CheckBox();
				// Immediate mode sends each tick to the server at once, which keeps the deletion
				// list in step with what the user sees.
				cb.setImmediate(true);
				cb.setData(itemId);

				cb.addListener(new Property.ValueChangeListener() {
					
					public void valueChange(Property.ValueChangeEvent event) {
						Boolean isSel = (Boolean) cb.getValue();
						Object itemId = cb.getData();
						if (isSel) {
							itemsToBeDeleted.add(itemId);
						} else {
							itemsToBeDeleted.remove(itemId);
						}
					}
				});
				return cb;
			}
		});

		// Cells hold TextField components rather than strings; the table draws a component value
		// as the component itself, which is what lets rows be edited in place.
		addContainerProperty(PROP_NAME, TextField.class,  null);
		addContainerProperty(PROP_VAL, TextField.class,  null);

		// Headers are matched by position to the visible columns in the order they were added:
		// selection, name, value. With the default arguments the selection header is empty.
		setColumnHeaderMode(Table.COLUMN_HEADER_MODE_EXPLICIT);
		setColumnHeaders(colHeaderNames);
		setEditable(true);
		
		itemsToBeDeleted = new ArrayList<Object>();
	}
	
	/**
	 * Clears every row before adding, so the table ends up showing exactly the given map, and a
	 * null map leaves it empty. Row order follows the map's key iteration order.
	 */
	public void addProperties(Map<String, String> props) {
		
		removeAllItems();
		if (props != null) {
			for (String prop : props.keySet()) {
				addRow(prop, props.get(prop));
			}
		}
	}
	
	/**
	 * addItem generates a new item id, and the null check skips the row if the container returns
	 * none.
	 */
	public void addRow(String name, String val) {
		
		Object itemId = addItem();
		if (itemId != null) {
			Item i = getItem(itemId);

			TextField tfProp = new TextField();
			tfProp.setWidth("95%");
			tfProp.setValue(name);
			TextField tfVal = new TextField();
			tfVal.setWidth("95%");
			tfVal.setValue(val);
			
			i.getItemProperty(PROP_NAME).setValue(tfProp);
			i.getItemProperty(PROP_VAL).setValue(tfVal);
		}
	}

	/**
	 * Walks the ids collected by the checkbox listeners and removes each matching row from the
	 * container.
	 */
	public void deleteSelectedRows() {
		for (Object id : itemsToBeDeleted) {
			removeItem(id);
		}
	}
	
	/**
	 * Builds a fresh map from every row's current text. Rows with a null or empty name are
	 * skipped, a null value becomes an empty string, and when two rows share a name the later one
	 * visited wins. For example rows (a, 1), ("", 2), (b, null) give {a=1, b=}.
	 */
	public Map<String, String> getProperties() {
		
		Map<String, String> props = new HashMap<String, String>();

		@SuppressWarnings("unchecked")
		Collection<Object> itemIds = (Collection<Object>) getItemIds();
		
		for (Object itemId : itemIds) {
			Item i = getItem(itemId);
			TextField tfName = (TextField)i.getItemProperty(PROP_NAME).getValue();
			String name = (String) tfName.getValue();
			TextField tfVal = (TextField)i.getItemProperty(PROP_VAL).getValue();
			String val = (String) tfVal.getValue();
			
			if (StringUtils.isNotEmpty(name)) {
				if (val == null) {
					val = "";
				}
				props.put(name, val);
			}
		}
		
		return props;
	}
	
}
