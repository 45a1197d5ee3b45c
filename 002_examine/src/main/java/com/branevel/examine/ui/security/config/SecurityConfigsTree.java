/*
 * Tree of security configurations backed by a SecurityConfigDataSource container, with each item
 * holding a TreeItem whose data is the config's Long id. Clicks, additions and deletions resolve
 * an item to that id and announce it through OpenSecurityConfigEvent, which SecurityConfigsTab
 * turns into a details view. Deletion asks for confirmation and refuses configs still used by SOAP
 * scenarios, listing those scenarios in an error dialog. After a deletion the tree selects the
 * next available config.
 */
package com.branevel.examine.ui.security.config;

import com.branevel.examine.ExamineApp;
import com.branevel.examine.domain.i18n.I18nHelper;
import com.branevel.examine.domain.soap.scenario.SoapScenario;
import com.branevel.examine.domain.soap.security.SecurityConfig;
import com.branevel.examine.ui.security.config.events.OpenSecurityConfigEvent;
import com.branevel.examine.ui.utils.dialogs.ErrorDialog;
import com.branevel.examine.ui.utils.tree.TreeItem;
import com.vaadin.data.Item;
import com.vaadin.event.ItemClickEvent;
import com.vaadin.ui.Tree;

import java.util.Collection;
import java.util.List;

import org.vaadin.dialogs.ConfirmDialog;

public class SecurityConfigsTree extends Tree implements ItemClickEvent.ItemClickListener {

	public static final String ERR_DLG_CAPTION = I18nHelper.str("configuration.deletion.error");
	public static final String ERR_DLG_MSG = I18nHelper.str("unable.to.delete.global.security.configuration");
	public static final String ERR_DLG_DETAIL_MSG = I18nHelper.str("configuration.is.used.by.the.following.soap.scenarios");
	public static final String MSG_DEL_SUCCESS = I18nHelper.str("successfully.deleted.security.configuration");
	public static final String MSG_DEL_CONFIG = I18nHelper.str("delete.selected.security.configuration");

	/**
	 * Owns the container this tree displays and handles loading, adding and deleting configs.
	 */
	SecurityConfigDataSource ds;

	public SecurityConfigsTree() {
		initDataSource();

		setSizeFull();
		// caption taken from the item property
		setItemCaptionMode(ITEM_CAPTION_MODE_PROPERTY);
		// prop.name and prop.icon are container property ids that supply caption and icon.
		// prop.item, read in getConfigId, holds the TreeItem.
		setItemCaptionPropertyId("prop.name");
		setItemIconPropertyId("prop.icon");
		// Immediate mode sends clicks to the server at once, so itemClick runs without waiting for
		// another request.
		setImmediate(true);
		// The cast selects the ItemClickListener overload of addListener.
		addListener((ItemClickEvent.ItemClickListener) this);
	}

	private void initDataSource() {
		ds = new SecurityConfigDataSource();
		setContainerDataSource(ds.getContainer());
	}
	
	private Long getConfigId(Object itemId) {
		// Returns null when the item id is null, when no item exists for it, or when its TreeItem
		// is missing.
		Long cfgId = null;
		if (itemId != null) {
			Item item = getItem(itemId);
			if (item != null) {
				TreeItem treeItem = (TreeItem) item.getItemProperty("prop.item").getValue();
				if (treeItem != null) {
					cfgId = (Long) treeItem.getData();
				}
			}
		}
		return cfgId;
	}
	
	private void fireOpenConfigEvent(Long cfgId) {
		OpenSecurityConfigEvent evt = new OpenSecurityConfigEvent();
		evt.setConfigId(cfgId);
		
		ExamineApp.get().getEventRouter().fire(evt);
	}
	
	public void addConfigs(List<SecurityConfig> configs) {
		ds.populate(configs);
	}
	
	public void addConfig(final SecurityConfig config) {
		// A null item id from the data source means nothing was added, so no selection or event
		// follows.
		Object itemId = ds.addConfig(config);
		if (itemId != null) {
			select(itemId);
			// Firing the event opens the new config in SecurityConfigsTab's details area.
			fireOpenConfigEvent(getConfigId(itemId));
		}
	}

	public void deleteSelected() {
		// getValue is the selected item id. With nothing selected, or with an item that has no
		// config id, no dialog appears.
		final Object itemId = getValue();
		final Long cfgId = getConfigId(itemId);
		if (cfgId != null) {
			ConfirmDialog.show(ExamineApp.get().getMainWindow(), MSG_DEL_CONFIG, new ConfirmDialog.Listener() {

				@Override
				public void onClose(ConfirmDialog confirmDialog) {
					if (confirmDialog.isConfirmed()) {
						// The usage check runs only after confirmation, against current data, so a
						// config used by any scenario is not deleted from here.
						List<SoapScenario> scenariosWithGlobalSecConfig = ds.getScenariosWithGlobalSecConfig(cfgId);
						boolean isUsed = ((scenariosWithGlobalSecConfig != null) && !scenariosWithGlobalSecConfig.isEmpty());

						if (!isUsed) {
							doDeleteConfig(cfgId, itemId);
						} else {
							ErrorDialog dlg = new ErrorDialog(ERR_DLG_CAPTION);
							dlg.setMessage(ERR_DLG_MSG);

							// Details are built as an HTML list with one entry per scenario,
							// written as name [project name], for example Login [Shop]. Names pass
							// through escapeHtml so their characters stay text.
							StringBuilder sb = new StringBuilder(ERR_DLG_DETAIL_MSG);
							sb.append("<ul>");
							for (SoapScenario scenario : scenariosWithGlobalSecConfig) {
								sb.append("<li>").append(escapeHtml(scenario.getName()));
								sb.append(" [").append(escapeHtml(scenario.getProject().getProjectDetail().getName())).append("]");
								sb.append("</li>");
							}
							sb.append("</ul>");
							dlg.setDetails(sb.toString());

							ExamineApp.get().getMainWindow().addWindow(dlg);
						}
					}
				}});
		}
	}

	/**
	 * Escapes the five HTML-special characters, e.g. a<b & "c" becomes a&lt;b &amp; &quot;c&quot;.
	 * Null stays null.
	 */
	private static String escapeHtml(String text) {
		if (text == null) {
			return null;
		}
		// The length is only the starting capacity; the builder grows as entities lengthen the
		// text.
		StringBuilder out = new StringBuilder(text.length());
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			switch (c) {
				case '&': out.append("&amp;"); break;
				case '<': out.append("&lt;"); break;
				case '>': out.append("&gt;"); break;
				case '"': out.append("&quot;"); break;
				case '\'': out.append("&#39;"); break;
				default: out.append(c); break;
			}
		}
		return out.toString();
	}

	protected void doDeleteConfig(final Long cfgId, final Object itemId) {
		// The stored config is deleted before the tree item goes. Only then is the next config
		// selected, which fires the event that replaces the deleted config's details.
		ds.deleteConfig(cfgId);
		removeItem(itemId);
		selectNextAvailable();
		ExamineApp.get().showTrayMessage(MSG_DEL_SUCCESS);
	}
	
	public void selectNextAvailable() {
		Object chosenId = null;
		Collection<?> rootIds = rootItemIds();
		
		if ((rootIds != null) && !rootIds.isEmpty()) {
			// Picks the first child of the first root that has any children. For example, roots A
			// (no children) and B (b1, b2) give b1.
			for (Object rootId : rootIds) {
				Collection<?> childIds = getChildren(rootId);
				if ((childIds != null) && !childIds.isEmpty()) {
					chosenId = childIds.iterator().next();
					break;
				}
			}
		} else {
			// With no roots at all, nothing is fired and the details view keeps what it showed.
			return;
		}
		
		if (chosenId != null) {
			select(chosenId);
		}
		// Fires even when no child was found, and the null id makes SecurityConfigsTab show its
		// placeholder message.
		fireOpenConfigEvent(getConfigId(chosenId));
	}

	@Override
	public void itemClick(ItemClickEvent event) {
		Long cfgId = getConfigId(event.getItemId());
		// Items without a config id fire nothing, so clicking them leaves the details unchanged.
		if (cfgId != null) {
			fireOpenConfigEvent(cfgId);
		}
	}
}
