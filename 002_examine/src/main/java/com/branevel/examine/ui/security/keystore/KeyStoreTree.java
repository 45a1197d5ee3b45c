/*
 * Vaadin Tree bound to the container of its own KeyStoreTreeDataSource, taking each node's caption
 * and icon from item properties. Exactly one item can be selected at a time, and clicking a
 * selected item cannot clear the selection.
 */
package com.branevel.examine.ui.security.keystore;

import com.vaadin.ui.Tree;

public class KeyStoreTree extends Tree {

	public static final String ICON_KEYSTORE = "/icons/keystore.gif";
	public static final String ICON_PRIVATE_KEY = "/icons/key.gif";		
	public static final String ICON_CERTIFICATE = "/icons/certificate.gif";	
	
	private KeyStoreTreeDataSource ds;
	
	public KeyStoreTree(){
		init();
	}
	
	private void init(){
		this.setSelectable(true);
		this.setNullSelectionAllowed(false);
		this.setSizeFull();
		// data source
		ds = new KeyStoreTreeDataSource();
		this.setContainerDataSource(ds.getContainer());
		// Captions come from the "keystore.item.name" property and icons from
		// "keystore.item.icon", so every item in the data source's container must carry both
		// property ids.
		this.setItemCaptionMode(ITEM_CAPTION_MODE_PROPERTY);
		this.setItemCaptionPropertyId("keystore.item.name");
		this.setItemIconPropertyId("keystore.item.icon");
	}

	public KeyStoreTreeDataSource getDataSource() {
		return ds;
	}
	
	
}
