/*
 * Lets the user keep a table of JMS message properties as name/value rows, with Add and Delete
 * links above it. saveConfig hands the table's rows to the config as a map, and loadConfig puts
 * the config's map into the table.
 */
package com.branevel.examine.ui.projects.soap.jms;

import com.branevel.examine.domain.i18n.I18nHelper;
import com.branevel.examine.domain.soap.jms.JmsConfig;
import com.branevel.examine.ui.utils.LinkButton;
import com.branevel.examine.ui.utils.PropertiesTable;
import com.branevel.examine.ui.utils.ResourceUtils;
import com.vaadin.ui.Button;
import com.vaadin.ui.HorizontalLayout;
import com.vaadin.ui.VerticalLayout;

import java.util.Map;

public class JmsPropsTab extends VerticalLayout implements IJmsConfigurer {

	private PropertiesTable tblProps;

	private static final String ICON_ADD = "/icons/add.gif";
	private static final String ICON_DEL = "/icons/delete.gif";
	private static final String LBL_ADD = I18nHelper.str("add");
	private static final String LBL_DELETE = I18nHelper.str("delete");
	private static final String LBL_ADD_REMOVE_JMS_PROPERTIES = I18nHelper.str("add.remove.jms.properties");

	public JmsPropsTab() {
		initUI();
	}

	private void initUI() {
		setSpacing(true);
		// The buttons are built before addTable creates tblProps. This works because their
		// listeners read tblProps only when clicked, after initUI has finished.
		HorizontalLayout hlBtns = addButtons();
		addComponent(hlBtns);
		addTable();
	}

	protected void addTable() {
		tblProps = new PropertiesTable(LBL_ADD_REMOVE_JMS_PROPERTIES);
		tblProps.setStyleName("borderless");
		tblProps.setSizeFull();

		addComponent(tblProps);
	}

	/**
	 * @return the layout holding the add and delete buttons
	 */
	private HorizontalLayout addButtons() {
		HorizontalLayout hlBtns = new HorizontalLayout();
		LinkButton btnAdd = new LinkButton(LBL_ADD, ResourceUtils.getIcon(ICON_ADD), new Button.ClickListener() {

			@Override
			public void buttonClick(final Button.ClickEvent event) {
				// Adds a row with an empty name and value for the user to fill in.
				tblProps.addRow("", "");
			}
		});
		hlBtns.addComponent(btnAdd);

		LinkButton btnDel = new LinkButton(LBL_DELETE, ResourceUtils.getIcon(ICON_DEL), new Button.ClickListener() {

			@Override
			public void buttonClick(final Button.ClickEvent event) {
				tblProps.deleteSelectedRows();
			}
		});
		hlBtns.addComponent(btnDel);
		return hlBtns;
	}

	@Override
	public void saveConfig(final JmsConfig cfg) {
		if (cfg != null) {
			Map<String, String> props = tblProps.getProperties();
			// The config's properties are set to the map read from the table, replacing whatever
			// it held before.
			cfg.setJmsProperties(props);
		}
	}

	@Override
	public void loadConfig(final JmsConfig cfg) {
		if (cfg != null) {
			// The table's rows are replaced by the config's properties.
			tblProps.addProperties(cfg.getJmsProperties());
		}
	}
}
