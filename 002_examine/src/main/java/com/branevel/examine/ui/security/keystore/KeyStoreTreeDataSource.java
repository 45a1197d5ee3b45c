package com.branevel.examine.ui.security.keystore;

import com.branevel.examine.domain.i18n.I18nHelper;
import com.branevel.examine.domain.security.keystore.EntryInfo;
import com.branevel.examine.domain.security.keystore.EntryType;
import com.branevel.examine.domain.security.keystore.KeyStoreInfo;
import com.branevel.examine.domain.utils.CastUtils;
import com.branevel.examine.ui.utils.tree.TreeItem;
import com.vaadin.data.Container;
import com.vaadin.data.Item;
import com.vaadin.data.util.HierarchicalContainer;
import com.vaadin.terminal.Resource;

import java.util.Collection;
import java.util.List;

import org.apache.commons.collections.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Builds the tree's data as one HierarchicalContainer, with keystores as root items and their
 * entries as children. Each TreeItem records the container-generated id it was stored under, and
 * callers use that id to select or remove the node.
 */
public class KeyStoreTreeDataSource {
	
	public static final String PROP_TREE_ITEM = "keystore.item";
	public static final String PROP_ITEM_ICON = "keystore.item.icon";
	public static final String PROP_ITEM_NAME = "keystore.item.name";

	private static final Logger logger = LoggerFactory.getLogger(KeyStoreTreeDataSource.class);
	
	private HierarchicalContainer container;
	
	/**
	 * Populate this datasource with the given list of <code>KeyStoreInfo</code> objects
	 * @param ksInfos The list of <code>KeyStoreInfo</code> objects to populate this datasource
	 */
	public void initDataSource(List<KeyStoreInfo> ksInfos){
		// A null list adds nothing and leaves any existing items in place.
		if(ksInfos!=null){
			for(KeyStoreInfo ksInfo : ksInfos){
				addKeyStoreInfo(ksInfo);
			}
		}else{
			logger.debug(I18nHelper.str("keystore.infos.is.null.cannot.populate.keystore.tree.datasource"));
		}
	}

    /**
     * @return the container
     */
    public HierarchicalContainer getContainer() {
    	// Created lazily so every caller shares one container. All three properties are declared
    	// before any item is added, so each item always carries them.
    	if(container==null){
    		container = new HierarchicalContainer();
			container.addContainerProperty(PROP_ITEM_NAME, String.class, null);
			container.addContainerProperty(PROP_TREE_ITEM, TreeItem.class, null);
			container.addContainerProperty(PROP_ITEM_ICON, Resource.class,  null);
    	}
        return container;
    }
    
    /**
     * Add the given <code>KeyStoreInfo</code> as a root node within the datasource
     * @param ksInfo The <code>KeyStoreInfo</code> object to add to the datasource
     */
    public TreeItem addKeyStoreInfo(KeyStoreInfo ksInfo){
		HierarchicalContainer container = getContainer();
		logger.debug(I18nHelper.str("build.treeitem.for.keystore.info.0", ksInfo.getKeystoreName()));
		String name = ksInfo.getKeystoreName();
		TreeItem ksNode = new TreeItem(name, KeyStoreItemType.KEYSTORE, ksInfo, "/icons/keystore.gif");
		// A keystore has no parent, so it becomes a root. Children are allowed so its entries can
		// be attached beneath it.
		addItem(ksNode, container, null, true);
		List<EntryInfo> entries = ksInfo.getEntries();
		for(EntryInfo entry : entries){
			addEntry(ksNode, entry);
		}
    	return ksNode;
    }
    
    /**
     * Add the given <code>EntryInfo</code> as a child node of the given parent
     * @param parentNode The parent <code>TreeItem</code> node to contain this item
     * @param entry The <code>EntryInfo</code> object to insert into the datasouce
     * @return The <code>TreeItem</code> container for the <code>EntryInfo</code>
     */
    public TreeItem addEntry(TreeItem parentNode, EntryInfo entry){
    	EntryType type = entry.getType();
    	TreeItem entryNode = null;
    	logger.debug(I18nHelper.str("adding.entryinfo.of.type.0", type));
    	
    	// Only private keys and trusted certificates get nodes. Any other entry type returns null
    	// and adds nothing.
    	switch(type){
    	
    	case PRIVATE_KEY:
    		entryNode = new TreeItem(entry.getAlias(), KeyStoreItemType.PRIVATE_KEY, entry, "/icons/key.gif");
    		addItem(entryNode, getContainer(), parentNode, false);
    		break;
    		
    	case TRUSTED_CERT:
    		entryNode = new TreeItem(entry.getAlias(), KeyStoreItemType.CERTIFICATE, entry, "/icons/certificate.gif");
    		addItem(entryNode, getContainer(), parentNode, false);
    		break;
    	}
		if(entryNode!=null){
			entryNode.setParent(parentNode);
    	}
    	return entryNode;
    }
    
    /**
     * Add the given <code>TreeItem</code> to the given <code>Hierarchical</code> container with the given 
     * parent item and whether this item will allow children to be added beneath it
     * @param node The tree item associated with the node
     * @param container The <code>Hierarchical</code> container to add the item to
     * @param parent The parent item in the hierarchy to add as a sub-node of
     * @param containsChildren Whether this item will allow chilren (direct descendants) to be added beneath it
     */
    private void addItem(TreeItem node, Container.Hierarchical container, TreeItem parent, boolean containsChildren){
		String name = node.getName();
		// The container generates the id. It is stored on the node so later lookups and removals
		// can find the item.
		Object itemId = container.addItem();
		Item item = container.getItem(itemId);
		node.setId(itemId);

		// Add to tree
		if(item!=null){
			item.getItemProperty(PROP_ITEM_NAME).setValue(name);
			item.getItemProperty(PROP_TREE_ITEM).setValue(node);
			item.getItemProperty(PROP_ITEM_ICON).setValue(node.getIconAsResource());
			
			// append to parent if present
			if(parent!=null){
				// The parent must already be in the container, because its id is only set once
				// addItem has run for it.
				container.setParent(itemId, parent.getId());
				node.setParent(parent);
			}
			// set node as container or not depending
			container.setChildrenAllowed(itemId, containsChildren);
			logger.debug(I18nHelper.str("added.item.0.to.tree.as.id.1", name, itemId));
		}else{
			logger.warn(I18nHelper.str("could.not.add.item.0.with.id.1.to.container", name, itemId));
		}
    }
    
    /**
     * Return a reference to the first root <code>TreeItem</code> contained within the datasource, or null
     * if none exists
     * @return Returns a reference to the first root <code>TreeItem</code> contained within the datasource, or null
     * if none exists
     */
    public TreeItem getFirstRootTreeItem(){
    	TreeItem rootTreeItem = null;
    	Collection<?> rootIds = getContainer().rootItemIds();
    	if(CollectionUtils.isNotEmpty(rootIds)){
    		// This is the first id in the container's root order, which is the first keystore
    		// added since the last clear.
    		Object firstId = rootIds.iterator().next();
    		if(firstId!=null){
    			Item item = getContainer().getItem(firstId);
    			rootTreeItem = (TreeItem)(item.getItemProperty(PROP_TREE_ITEM).getValue());
    		}
    	}
    	return rootTreeItem;
    }
    
    /**
     * Return a reference to the first root <code>TreeItem</code> with the given name, or null
     * if none exists
     * @param name The name of the root item to find
     * @return Returns a reference to the first root <code>TreeItem</code> with the given name, or null
     * if none exists
     */
    public TreeItem getRootItemWithName(String name){
    	TreeItem matchingItem = null;
    	Collection<Object> rootIds = CastUtils.cast(getContainer().rootItemIds());
    	if(CollectionUtils.isNotEmpty(rootIds)){
    		TreeItem treeItem;
    		for(Object rootId : rootIds){
    			Item item = getContainer().getItem(rootId);
    			treeItem = (TreeItem)(item.getItemProperty(PROP_TREE_ITEM).getValue());
    			// Exact, case-sensitive match, and the first match wins if names repeat. A null
    			// name never matches.
    			if(treeItem.getName().equals(name)){
    				matchingItem = treeItem;
    				break;
    			}
    		}
    	}
    	return matchingItem;
    }
	

}
