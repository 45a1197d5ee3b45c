/*
 * Two-list chooser with a left table of options and a right table of selections; the forward and
 * back links between them move every highlighted row across. Each row's item id is its string
 * value, stored again in the single name property, so lookups and select calls go by the string
 * itself. loadOptions and loadSelections fill the tables and remember what was loaded, so that
 * state can later be compared with getOptions and getSelections. Clicking a row clears the other
 * table's highlight, records which table was clicked, and fires a ValueSelectedEvent with the
 * row's value through the application's event router.
 */
package com.branevel.examine.ui.admin.users;

import com.branevel.examine.ExamineApp;
import com.branevel.examine.domain.events.Event;
import com.branevel.examine.ui.utils.LinkButton;
import com.vaadin.data.Item;
import com.vaadin.event.ItemClickEvent;
import com.vaadin.ui.Button;
import com.vaadin.ui.Component;
import com.vaadin.ui.HorizontalLayout;
import com.vaadin.ui.Table;
import com.vaadin.ui.VerticalLayout;

import java.util.Collection;
import java.util.HashSet;

public class TwinColumnSelect extends HorizontalLayout {

	/**
	 * Pixel width of the middle column that holds the two arrow links; the two tables share
	 * whatever width remains.
	 */
	public static final int BUTTONS_COL_WIDTH = 40;
	
	Table optionTable;
	Table selectionTable;
	
	public static final String PROP_NAME = "name";
	
	public static final String ICON_BACK = "/icons/back.gif";
	public static final String ICON_FWD = "/icons/forward.gif";

	private String lefCaption;
	private String rightCaption;
	private int widthInPx;
	VerticalLayout vl;
	private int rows;
	/**
	 * The table clicked last, or null before any click; ValueClickListener sets it and
	 * getCurrentlySelectedItemSource reads it.
	 */
	private Table selectedItemSourceComponent;

	private Collection<String> initialOptions;
	private Collection<String> initialSelections;
	
	public TwinColumnSelect(String leftCaption, String rightCaption, int widthInPx, int rows) {
		this.lefCaption = leftCaption;
		this.rightCaption = rightCaption;
		this.widthInPx = widthInPx;
		this.rows = rows;
		initUI();

		// HashSets, so duplicate strings collapse and load order is lost.
		initialOptions = new HashSet<String>();
		initialSelections = new HashSet<String>();
	}
	
	private void initUI() {

		optionTable = new ColumnSelectTable(lefCaption);
		selectionTable = new ColumnSelectTable(rightCaption);

		vl = new VerticalLayout();
		vl.addStyleName("twin-col-table");
		vl.setWidth(BUTTONS_COL_WIDTH + "px");
		
		// Example: 440 px gives (440 - 40) / 2 = 200 px per table. Integer division drops the odd
		// pixel, so 441 px also gives 200.
		int tableWidth = (widthInPx - BUTTONS_COL_WIDTH) / 2;
		optionTable.setWidth(tableWidth + "px");
		selectionTable.setWidth(tableWidth + "px");
		
		optionTable.setPageLength(rows);
		selectionTable.setPageLength(rows);

		addComponent(optionTable);
		addComponent(vl);
		addComponent(selectionTable);

		vl.addComponent(new LinkButton("", ICON_FWD, new Button.ClickListener() {
			@Override
			public void buttonClick(Button.ClickEvent event) {
				copyFromOptionToSelectionTable();
			}
		}));
		
		vl.addComponent(new LinkButton("", ICON_BACK, new Button.ClickListener() {
			@Override
			public void buttonClick(Button.ClickEvent event) {
				copyFromSelectionToOptionTable();
			}
		}));

		// One listener serves both tables and tells them apart by the event's component.
		ValueClickListener listener = new ValueClickListener();
		optionTable.addListener(listener);
		selectionTable.addListener(listener);
	}

	private void copyFromSelectionToOptionTable() {
		
		// A multi-select table returns the collection of highlighted item ids; null moves nothing.
		@SuppressWarnings("unchecked")
		Collection<Object> ids = (Collection<Object>)selectionTable.getValue();
		
		if (ids != null) {
		
			for (Object id : ids) {
				
				Item selectedItem = selectionTable.getItem(id);
				
				Object selectionVal = selectedItem.getItemProperty(PROP_NAME).getValue();
				
				// Each row is added on the other side under the same string id before it is
				// removed here.
				addNewOption((String)selectionVal);
				selectionTable.removeItem(id);
				
			}
			
		}
		
	}

	private void copyFromOptionToSelectionTable() {
		
		@SuppressWarnings("unchecked")
		Collection<Object> ids = (Collection<Object>)optionTable.getValue();

		// can move more than one at a time
		if (ids != null) {
		
			for (Object id : ids) {
				
				Item optItem = optionTable.getItem(id);
				
				Object optVal = optItem.getItemProperty(PROP_NAME).getValue();
				
				addNewSelection((String)optVal);
				optionTable.removeItem(id);
			}
			
		}
		
	}
	
	public void loadOptions(Collection<String> options) {
		
		// Clears the table and the remembered initial set together, so both reflect only the
		// latest load; a null argument leaves both empty.
		optionTable.removeAllItems();

		initialOptions.clear();
		
		if (options != null) {

			for (String option : options) {
				initialOptions.add(option);
				addNewOption(option);
			}
			
		}
		
	}

	public void loadSelections(Collection<String> selections) {
		
		selectionTable.removeAllItems();
		
		initialSelections.clear();
		
		if (selections != null) {

			for (String selection : selections) {
				initialSelections.add(selection);
				addNewSelection(selection);
			}
			
		}
		
	}
	
	public Collection<String> getInitialOptions() {
		// Returns the live set, not a copy, and the next load clears it.
		return initialOptions;
	}
	
	public Collection<String> getInitialSelections() {
		return initialSelections;
	}

	public Collection<String> getSelections() {
		
		// Built fresh from the current rows, so later moves don't change the returned set.
		Collection<String> sels = new HashSet<String>();

		for (Object itemId : selectionTable.getItemIds()) {
			
			sels.add((String)selectionTable.getItem(itemId).getItemProperty(PROP_NAME).getValue());
		}

		return sels;
	}

	public Collection<String> getOptions() {
		
		Collection<String> opts = new HashSet<String>();
		
		for (Object itemId : optionTable.getItemIds()) {
			
			opts.add((String)optionTable.getItem(itemId).getItemProperty(PROP_NAME).getValue());
		}
		
		return opts;
	}

	public void selectOptionValue(String value) {
		// Works because item ids are the strings themselves; a value not in the table is ignored.
		if (optionTable.containsId(value)) {
			optionTable.select(value);
		}
	}

	public void selectSelectionValue(String value) {
		if (selectionTable.containsId(value)) {
			selectionTable.select(value);
		}
	}

	public void addNewOption(String option) {
		Item item = optionTable.addItem(option);
		item.getItemProperty(PROP_NAME).setValue(option);
	}

	public void addNewSelection(String value) {
		Item item = selectionTable.addItem(value);
		item.getItemProperty(PROP_NAME).setValue(value);	
	}
	
	public Table getOptionsTable() {
		return optionTable;
	}
	
	public Table getSelectionsTable() {
		return selectionTable;
	}

	class ColumnSelectTable extends Table {
		
		ColumnSelectTable(String caption) {
			
			this.setMultiSelect(true);
			
			this.addContainerProperty(PROP_NAME, String.class, null);
			this.setColumnHeader(PROP_NAME, caption);
			
			this.setSelectable(true);
			this.setImmediate(true);
			
		}
		
	}
	
	public Table getCurrentlySelectedItemSource() {
		return selectedItemSourceComponent;
	}
	
	/**
	 * Handles clicks in either table, and the event it fires carries the clicked row's name value
	 * and the source table.
	 */
	class ValueClickListener implements ItemClickEvent.ItemClickListener {

		public void itemClick(ItemClickEvent event) {
			
			Component srcComp = event.getComponent();
			
			if (srcComp == optionTable) {
				unselectItems(selectionTable);
			} else if (srcComp == selectionTable) {
				unselectItems(optionTable);
			}
			
			selectedItemSourceComponent = (Table)srcComp;
			
			// issue a global event
			String username = (String)event.getItem().getItemProperty(PROP_NAME).getValue();
			
			ValueSelectedEvent evt = new ValueSelectedEvent(username, srcComp);
			
			ExamineApp.get().getEventRouter().fire(evt);
		}
	}
	
	private void unselectItems(Table table) {
		
		Collection<?> ids = table.getItemIds();
		
		for (Object id : ids) {
			table.unselect(id);
		}
	}
	
	@com.branevel.examine.domain.events.Event
	public static class ValueSelectedEvent {
		
		Component source;
		String user;

		ValueSelectedEvent(String user, Component source) {
			this.source = source;
			this.user = user;
		}
		
		public String getValue() {
			return user;
		}

	}

	
}
