package com.branevel.examine.ui.security.keystore.actions;

import com.branevel.examine.domain.i18n.I18nHelper;
import com.branevel.examine.ui.utils.tree.TreeItem;
import com.vaadin.data.Container;
import com.vaadin.data.Item;
import com.vaadin.data.Property;
import com.vaadin.event.Action;
import com.vaadin.ui.Tree;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Specialized Action Handler which provides a constructor for use by subclasses.
 */
public abstract class AbstractActionHandler implements Action.Handler {

	//Manager giving access to the tree on which the actions occur
	private KeyStoreActionManager actionMgr;
	
	/**
	 * Shared logger for all subclasses; it is static and named after this base class, not after
	 * the subclass.
	 */
	protected static final Logger log = LoggerFactory
			.getLogger(AbstractActionHandler.class);

	protected AbstractActionHandler(KeyStoreActionManager actionMgr) {
		this.actionMgr = actionMgr;
	}
	
	/**
	 * Retrieves the TreeItem associated with the specified itemId from the
	 * tree's container data source.
	 */
	protected TreeItem getTreeItem(Object itemId){
		// Stays null when the container has no item for the id or the item has no "keystore.item"
		// property; callers must handle null.
		TreeItem treeItem=null;
		
		log.trace(I18nHelper.str("getting.treeitem.for.id.0",itemId));
		Tree tree=actionMgr.getTree();
		Container container=tree.getContainerDataSource();
		
		Item item =container.getItem(itemId);
		if (item!=null){
			Property prop=item.getItemProperty("keystore.item");
			if (prop!=null){
				// The cast fails if the "keystore.item" property holds anything but a TreeItem.
				treeItem=(TreeItem)prop.getValue();
			}else{
				log.warn(I18nHelper.str("could.not.get.treeitem.property"));
			}
		}else{
			log.warn(I18nHelper.str("could.not.get.item.for.id.0",itemId));
		}

		return treeItem;
	}
}
