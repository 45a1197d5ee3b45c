/*
 * The keystore tab: a toolbar row above a keystore tree that takes up all remaining height. The
 * tree and its KeyStoreTreeManager are created together, lazily, in getTree(). The constructor
 * therefore has to run initUI() before loadKeyStores(), because treeMgr is null until then. An
 * import reloads the stores, selects the newly uploaded one and closes the dialog.
 */
package com.branevel.examine.ui.security.keystore;

import com.branevel.examine.domain.i18n.I18nHelper;
import com.branevel.examine.ui.utils.CollapseButton;
import com.branevel.examine.ui.utils.ExpandButton;
import com.branevel.examine.ui.utils.LinkButton;
import com.branevel.examine.ui.utils.tree.TreeUtils;
import com.vaadin.ui.Button;
import com.vaadin.ui.HorizontalLayout;
import com.vaadin.ui.Label;
import com.vaadin.ui.VerticalLayout;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class KeyStoreTab extends VerticalLayout {

	KeyStoreTree tree;
	KeyStoreTreeManager treeMgr;
	
	public static final String ICON_REFRESH = "/icons/update.gif";
	public static final String ICON_UPLOAD = "/icons/import.gif";	
	
	public static final Logger log = LoggerFactory.getLogger(KeyStoreTab.class);
	
	public KeyStoreTab(){
		initUI();
		// This works only because initUI() has already called getTree(), which creates the
		// manager.
		getTreeManager().loadKeyStores();
	}
	
	private void initUI(){
		this.setSpacing(true);
		this.setWidth("100%");
		this.addComponent(getButtons());
		this.addComponent(getTree());
		// The second getTree() call returns the same instance, so the expand ratio applies to the
		// tree already added.
		this.setExpandRatio(getTree(), 1.0f);
	}
	
	private HorizontalLayout getButtons(){
		HorizontalLayout hlBtns = new HorizontalLayout();
		hlBtns.setWidth("100%");
		hlBtns.setSpacing(true);
		hlBtns.setMargin(true, false, false, false);
		
		LinkButton btnImport = new LinkButton(I18nHelper.str("import"), ICON_UPLOAD, new Button.ClickListener(){
			public void buttonClick(Button.ClickEvent event) {
				showImportDialog();				
			}});
		hlBtns.addComponent(btnImport);		
		
		LinkButton btnRefresh = new LinkButton(I18nHelper.str("refresh"), ICON_REFRESH, new Button.ClickListener(){

			public void buttonClick(Button.ClickEvent event) {
				treeMgr.loadKeyStores();				
			}});
		hlBtns.addComponent(btnRefresh);		
		
		// The empty label takes all the spare width, which pushes the expand and collapse buttons
		// to the right edge.
		Label lblSpacer = new Label("");
		hlBtns.addComponent(lblSpacer);
		hlBtns.setExpandRatio(lblSpacer, 1.0f);
		
		ExpandButton btnExpand = new ExpandButton(){
			protected void expand(){
				TreeUtils.expandAll(tree);
			}
		};
		hlBtns.addComponent(btnExpand);
		CollapseButton btnCollapse = new CollapseButton(){
			protected void collapse(){
				TreeUtils.collapseAll(tree);
			}
		};
		hlBtns.addComponent(btnCollapse);
		return hlBtns;
	}
	
	private void showImportDialog(){
		// The upload dialog reports completion through this overridden callback. Reloading first
		// makes sure the new store's node exists before it is selected.
		KeyStoreUploadDialog dialog = new KeyStoreUploadDialog(I18nHelper.str("import.keystore")){
			protected void keystoreUploaded(String ksName) {
				treeMgr.loadKeyStores();
				// Select and show details of the just imported KeyStore
				treeMgr.selectKeyStore(ksName);
				closeWindow();				
			}			
		};
		// The dialog is added as a sub-window of the window this tab belongs to, so the tab must
		// already be attached.
		this.getWindow().addWindow(dialog);
	}
	
	/**
	 * The only place the tree and its manager are created. Both come into being on the first call
	 * and are reused afterwards.
	 */
	private KeyStoreTree getTree(){
		if (tree == null){
			tree = new KeyStoreTree();
			treeMgr = new KeyStoreTreeManager(tree);
		}
		return tree;
	}
	
	public KeyStoreTreeManager getTreeManager(){
		return treeMgr;
	}
	
}
