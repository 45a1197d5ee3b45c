/*
 * Shows and edits a list of username/password pairs in an editable Vaadin table, with a checkbox
 * column for marking rows to delete. Each row stores two TextField components as its cell values,
 * so the user edits them directly in place. populateTable and addRow fill the rows. Ticking a
 * checkbox records that row's item id in a shared list, and deleteSelectedRows removes the
 * recorded rows. getUserTokens reads the text fields back into a map.
 */
package com.branevel.examine.ui.sts.server.inbound;

import com.branevel.examine.domain.i18n.I18nHelper;
import com.branevel.examine.domain.soap.security.sts.UsernameTokenConfig;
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

class AllowedUsersTable extends Table {

	@SuppressWarnings("unused")
	public static final String SEL = "";
	public static final String USERNAME = I18nHelper.str("user.name");
	public static final String PWD = I18nHelper.str("password");
	public static final String TABLE_CAPTION = I18nHelper.str("allowed.username.token.principals");
	
	public static final String PROP_SEL = "prop.row.select";
	public static final String PROP_USER = "prop.user";
	public static final String PROP_PWD = "prop.pwd";
	
	private static Logger logger = LoggerFactory.getLogger(AllowedUsersTable.class);
	
	/**
	 * Holds the item ids of rows whose checkbox is currently ticked. The per-row checkbox
	 * listeners add and remove ids here, and deleteSelectedRows reads the list.
	 */
	private List<Object> itemsToBeDeleted = null;
	
	
	AllowedUsersTable() {
		init();
	}
	
	@SuppressWarnings("serial")
	private void init() {
		setCaption(TABLE_CAPTION);
		setPageLength(5);
		setSortDisabled(true);
		setWidth("400px");
		setColumnExpandRatio(PROP_USER, 0.5f);
		setColumnExpandRatio(PROP_PWD, 0.5f);
		
		// The selection column is generated, not stored in the container, so a new CheckBox is
		// built each time a cell is rendered.
		addGeneratedColumn(PROP_SEL, new Table.ColumnGenerator() {
			
			public Component generateCell(Table source, final Object itemId, Object columnId) {
				final CheckBox cb = new CheckBox();
				cb.setImmediate(true);
				// The row's item id is attached to the box so its listener knows which row to add
				// to or remove from the delete list.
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
		
		addContainerProperty(PROP_USER, TextField.class, null);
		addContainerProperty(PROP_PWD, TextField.class, null);
		
		// explicit column headers
		setColumnHeaderMode(COLUMN_HEADER_MODE_EXPLICIT);
		// Headers are matched by position: a blank header over the checkbox column, then username,
		// then password.
		setColumnHeaders(new String[] {"",  USERNAME, PWD});
		setEditable(true);
		
		itemsToBeDeleted = new ArrayList<Object>();
	}
	
	// =================== Public ======================
	
	public void populateTable(UsernameTokenConfig utCfg) {
		// Existing rows are cleared first, so loading a config again replaces the rows instead of
		// adding to them.
		removeAllItems();
		
		if (utCfg != null) {
			Map<String, String> users = utCfg.getAllowedUsers();
			if (users != null && !users.isEmpty()) {
				for (String user : users.keySet()) {
					addRow(user, users.get(user));
				}
			}
		}
	}
	
	public void addRow(String user, String pwd) {
		// addItem creates the item id itself. A null id means the container added nothing, and the
		// row is skipped.
		Object itemId = addItem();
		
		if (itemId != null) {
			Item item = getItem(itemId);
			
			TextField tfUser = new TextField();
			tfUser.setValue(user);
			TextField tfPwd = new TextField();
			tfPwd.setValue(pwd);
			
			item.getItemProperty(PROP_USER).setValue(tfUser);
			item.getItemProperty(PROP_PWD).setValue(tfPwd);
		}
	}
	
	public void deleteSelectedRows() {
		for (Object id : itemsToBeDeleted) {
			removeItem(id);
		}
	}
	
	/**
	 * Rows with an empty username are dropped, and a null password becomes "". For equal
	 * usernames, the row met later in item-id order wins. For example, rows ("u1","a"), ("","b"),
	 * ("u1",null) give {u1=""}.
	 */
	public Map<String, String> getUserTokens() {
		Map<String, String> users = new HashMap<String, String>();
		
		Collection itemIds = getItemIds();
		for (Object itemId : itemIds) {
			Item item = getItem(itemId);
			
			TextField tfUser = (TextField) item.getItemProperty(PROP_USER).getValue();
			String user = (String) tfUser.getValue();
			
			TextField tfPwd = (TextField) item.getItemProperty(PROP_PWD).getValue();
			String pwd = (String) tfPwd.getValue();
			
			if (StringUtils.isNotEmpty(user)) {
				if (pwd == null) {
					pwd = "";
				}
				users.put(user, pwd);
			}
		}
		return users;
	}
}
