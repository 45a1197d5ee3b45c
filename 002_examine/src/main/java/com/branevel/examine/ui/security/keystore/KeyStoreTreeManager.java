package com.branevel.examine.ui.security.keystore;

import com.branevel.examine.ExamineApp;
import com.branevel.examine.config.ConfigUtil;
import com.branevel.examine.domain.events.EventSubscriber;
import com.branevel.examine.domain.i18n.I18nHelper;
import com.branevel.examine.domain.security.keystore.EntryInfo;
import com.branevel.examine.domain.security.keystore.KeyStoreInfo;
import com.branevel.examine.domain.security.keystore.KeyStoreInfoBuilder;
import com.branevel.examine.domain.security.keystore.KeyStoreManager;
import com.branevel.examine.ui.security.events.OpenDetailsViewEvent;
import com.branevel.examine.ui.security.keystore.actions.KeyStoreActionManager;
import com.branevel.examine.ui.security.keystore.events.DeleteKeyStoreEntryEvent;
import com.branevel.examine.ui.security.keystore.events.DeleteKeyStoreEvent;
import com.branevel.examine.ui.security.keystore.events.ExecuteActionEvent;
import com.branevel.examine.ui.security.keystore.events.ImportCertEvent;
import com.branevel.examine.ui.security.keystore.events.RenameKeyStoreEvent;
import com.branevel.examine.ui.utils.tree.ActionExecutor;
import com.branevel.examine.ui.utils.tree.TreeItem;
import com.vaadin.data.Item;
import com.vaadin.data.Property;
import com.vaadin.data.util.HierarchicalContainer;
import com.vaadin.event.ItemClickEvent;
import com.vaadin.ui.Component;
import com.vaadin.ui.Label;

import java.io.File;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Connects the tree to its data source and turns clicks and router events into tree changes. Every
 * change to the detail pane goes through an OpenDetailsViewEvent.
 */
public class KeyStoreTreeManager implements ItemClickEvent.ItemClickListener {
	
	private KeyStoreTree tree;
	private KeyStoreTreeDataSource ds;
	private KeyStoreActionManager actionHandler;
	private static final Logger logger = LoggerFactory.getLogger(KeyStoreTreeManager.class);

	/**
	 * Static, so the message is resolved once when the class is initialised, not on each display.
	 */
	public static final String MSG_NO_CFGS = 
		I18nHelper.str("please.select.a.keystore.to.view.its.details");
	private static final String STYLE_EMPTY_VIEW = "empty-configs";
	
	public KeyStoreTreeManager(KeyStoreTree tree){
		this.tree = tree;
		this.ds = tree.getDataSource();
		// The tree is configured before subscribing, so a routed event never finds the action
		// handler or container missing.
		configTree();
		registerListeners();
	}
	
	/**
	 * Register any event handlers for this tree manager
	 */
	private void registerListeners() {
		ExamineApp.get().getEventRouter().addSubscriber(this);
	}
	
	/**
	 * Configure this tree
	 */
	private void configTree() {
		actionHandler = new KeyStoreActionManager(tree);
		tree.addListener(this);
		tree.addActionHandler(actionHandler);
		tree.setContainerDataSource(ds.getContainer());
	}
	
	/**
	 * Delete the keystore item referenced by the given event, and its children, from the tree
	 * @param evt The <code>DeleteKeyStoreEvent</code> to handle
	 */
	@EventSubscriber(DeleteKeyStoreEvent.class)
	public void handleDeleteKeyStore(final DeleteKeyStoreEvent evt){
		if(evt != null){
			Object itemId = evt.getItemId();
			// Removes the keystore node together with all its entries, then clears the detail pane
			// with a null view.
			HierarchicalContainer.removeItemRecursively(tree, itemId);
			fireOpenDetailsEvent(null);
		}
	}
	
	/**
	 * Delete the <code>TreeItem</code> referenced by the given event from the tree
	 * @param evt The <code>DeleteKeyStoreEntryEvent</code> to handle
	 */
	@EventSubscriber(DeleteKeyStoreEntryEvent.class)
	public void handleDeleteKeyStoreEntry(final DeleteKeyStoreEntryEvent evt){
		if(evt != null){
			TreeItem ti = evt.getTreeItem();
			String entryName = ti.getName();
			logger.debug(I18nHelper.str("deleting.keystore.entry.0.from.tree", entryName));
			// Entries are leaves, so removing the single item is enough.
			ds.getContainer().removeItem(ti.getId());
			fireOpenDetailsEvent(null);
		}
	}	

	/**
	 * Handle a <code>RenameKeyStoreEvent</code>
	 * @param evt The <code>RenameKeyStoreEvent</code> to handle
	 */
	@EventSubscriber(RenameKeyStoreEvent.class)
	public void handleRenameKeyStore(RenameKeyStoreEvent evt) {
		if(evt != null){
			Object id = evt.getItemId();
			String name = evt.getNewName();
			Item item = tree.getItem(id);
			// Only the displayed name changes. The TreeItem keeps its old name, so
			// getRootItemWithName and the keystore-file lookup in handleCertImport still see the
			// previous name.
			item.getItemProperty(KeyStoreTreeDataSource.PROP_ITEM_NAME).setValue(name);
		}
	}

	/**
	 * Handle an <code>ExecuteActionEvent</code>
	 * @param evt The <code>ExecuteActionEvent</code> to handle
	 */
	@EventSubscriber(ExecuteActionEvent.class)
	public void handleExecuteAction(ExecuteActionEvent evt) {
		if(evt != null){
			ActionExecutor action = evt.getAction();
			// find the selected tree item
			Object selectedId = tree.getValue();
			Item item = tree.getItem(selectedId);
			if(item!=null){
				Object treeItem = item.getItemProperty(KeyStoreTreeDataSource.PROP_TREE_ITEM).getValue();
				action.executeAction((TreeItem)treeItem);
			}
		}
	}
	
	/**
	 * Handle an <code>ImportCertEvent</code>
	 * @param evt The <code>ImportCertEvent</code> to handle
	 */
	@EventSubscriber(ImportCertEvent.class)
	public void handleCertImport(ImportCertEvent evt) {
		if(evt != null){
			String alias = evt.getCertAlias();
			TreeItem parent = evt.getParentNode();
			
			KeyStoreManager ksMgr = ConfigUtil.get().getBean(KeyStoreManager.class);
			// The parent must be a keystore root node, because its name locates the file and its
			// data is cast to KeyStoreInfo.
			File ksFile = ksMgr.getKeyStoreFile(ExamineApp.get().getCurrentUser(), parent.getName());
			KeyStoreInfo ksInfo = (KeyStoreInfo)parent.getData();
			
			String pwd = ksInfo.getUserKeyStore().getPassword();
			// Reads the entry back from the keystore file, so the certificate must already be
			// stored under this alias. If no entry is returned, the tree is left unchanged.
			EntryInfo entryInfo = KeyStoreInfoBuilder.getEntryInfoForAlias(alias, ksFile, pwd);
			if(entryInfo != null){
				TreeItem entryTreeItem = ds.addEntry(parent, entryInfo);
				tree.select(entryTreeItem.getId());
				CertEntryDetailView certView = new CertEntryDetailView(entryInfo);
				fireOpenDetailsEvent(certView);
			}
		}
	}	
	
	public void populateTree(List<KeyStoreInfo> keyStoreInfos){
		// Cleared first so that reloading does not duplicate the root nodes.
		ds.getContainer().removeAllItems();
		ds.initDataSource(keyStoreInfos);
	}

	/**
	 * Callback fired when an Item in the tree is clicked
	 * @param event The event representing the clicking of the Item on the tree
	 */
	@Override
	public void itemClick(ItemClickEvent event) {
		Item item = event.getItem();
		Property propItem = item.getItemProperty(KeyStoreTreeDataSource.PROP_TREE_ITEM);
		// Null when the clicked item lacks this property.
		if(propItem!=null){
			TreeItem treeItem = (TreeItem)propItem.getValue();
			openTreeItem(treeItem);
		}
	}

	/**
	 * Open the given TreeItem in the detail view
	 * @param treeItem The <code>TreeItem</code> to open or null
	 */
	private void openTreeItem(TreeItem treeItem) {
		if(treeItem != null){
			// Items built by the data source always carry a KeyStoreItemType.
			KeyStoreItemType type = (KeyStoreItemType)(treeItem.getType());
			switch(type){
			case KEYSTORE :
				KeyStoreDetailView detailView = 
					new KeyStoreDetailView((KeyStoreInfo)(treeItem.getData()));
				fireOpenDetailsEvent(detailView);
				break;
				
			case PRIVATE_KEY :
				KeyEntryDetailView entryView = 
					new KeyEntryDetailView((EntryInfo)(treeItem.getData()));
				fireOpenDetailsEvent(entryView);
				break;
				
			case CERTIFICATE :
				CertEntryDetailView certView = 
					new CertEntryDetailView((EntryInfo)(treeItem.getData()));
				fireOpenDetailsEvent(certView);
				break;
			}
		}else{
			// A null item shows the placeholder label instead of a detail view.
			showEmptyView();
		}
	}
	
	/**
	 * Show an empty view (in case no KeyStores are present)
	 */
	private void showEmptyView() {
		Label emptyViewLbl = new Label(MSG_NO_CFGS);
		emptyViewLbl.addStyleName(STYLE_EMPTY_VIEW);
		fireOpenDetailsEvent(emptyViewLbl);
	}

	/**
	 * Notify the application that a detail view must be constructed and displayed with the given component
	 * @param comp The Component that is added to the main view
	 */
	private void fireOpenDetailsEvent(Component comp){
		OpenDetailsViewEvent evt = new OpenDetailsViewEvent();
		evt.setDetailView(comp);
		ExamineApp.get().getEventRouter().fire(evt);
	}

	/**
	 * Load any existing KeyStores for the current user, and populate them into the tree
	 */
	public void loadKeyStores(){
		// get a backing keystore manager
		KeyStoreManager bean = ConfigUtil.get().getBean(KeyStoreManager.class);
		if(bean != null){
			// get the current user
			String user = ExamineApp.get().getCurrentUser();
			// Without a current user nothing is loaded and no view is fired.
			if(user != null){
				logger.debug(I18nHelper.str("getting.keystores.for.user.0", user));
				// retrieve all keystores for this user
				List<KeyStoreInfo> infoList = bean.getKeyStoresForUser(user);
				
				// attempt to open first keystore, and select it. If no entries, display empty page
				TreeItem rootItem = null;
				// With no keystores, rootItem stays null and the empty view is shown below.
				if(infoList!=null && !infoList.isEmpty()){
					logger.debug(I18nHelper.str("populating.keystore.tree.with.0.keystores", infoList.size()));
					populateTree(infoList);
					rootItem = ds.getFirstRootTreeItem();
					// Selected before opening, so the highlighted node matches the view shown.
					tree.select(rootItem.getId());
				}
				openTreeItem(rootItem);
			}
		}else{
			logger.error(I18nHelper.str("could.not.get.the.keystoremanager.bean"));
		}
	}

	/**
	 * @return the actionHandler
	 */
	public KeyStoreActionManager getActionHandler() {
		return actionHandler;
	}

	/**
	 * Select the <code>TreeItem</code> with the given name
	 */
	public void selectKeyStore(String name) {
		TreeItem item = ds.getRootItemWithName(name);
		// An unknown name changes neither the selection nor the view.
		if(item != null){
			tree.select(item.getId());
			openTreeItem(item);
		}
	}

}
