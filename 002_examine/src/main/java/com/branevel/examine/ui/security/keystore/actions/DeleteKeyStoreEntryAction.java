/*
 * Deletes one entry from a keystore after the user confirms; the entry's tree item gives the alias
 * and its parent gives the store name. deleteEntry calls KeyStoreManager and records success in
 * entryDeleted. The confirm listener checks that field right after the call, so a
 * DeleteKeyStoreEntryEvent carrying the tree item fires only when the deletion went through.
 * Failures are logged and shown in an ErrorDialog with the stack trace.
 */
package com.branevel.examine.ui.security.keystore.actions;

import com.branevel.examine.ExamineApp;
import com.branevel.examine.config.ConfigUtil;
import com.branevel.examine.domain.i18n.I18nHelper;
import com.branevel.examine.domain.security.keystore.KeyStoreManager;
import com.branevel.examine.ui.security.keystore.events.DeleteKeyStoreEntryEvent;
import com.branevel.examine.ui.utils.ResourceUtils;
import com.branevel.examine.ui.utils.dialogs.ErrorDialog;
import com.branevel.examine.ui.utils.tree.ActionExecutor;
import com.branevel.examine.ui.utils.tree.TreeItem;
import com.vaadin.event.Action;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.vaadin.dialogs.ConfirmDialog;

public class DeleteKeyStoreEntryAction extends Action implements ActionExecutor{
	
	public static final Logger logger=LoggerFactory.getLogger(DeleteKeyStoreEntryAction.class);
	
	public static final String CAPTION=I18nHelper.str("delete");

	public static final String ICON_DELETE="/icons/delete.gif";

	/**
	 * deleteEntry writes this field and the listener reads it straight afterwards. It is reset to
	 * false on every call so that an earlier success cannot fire an event for a failed delete.
	 */
	private boolean entryDeleted;
	
	public DeleteKeyStoreEntryAction() {
		super(CAPTION,ResourceUtils.getIcon(ICON_DELETE));
	}

	public void executeAction(final TreeItem treeItem) {
		if (treeItem!=null){
			final String entryName=treeItem.getName();
			
			//get store name
			TreeItem storeItem=treeItem.getParent();
			// The item must have a parent, because a top-level item would throw here.
			final String storeName=storeItem.getName();
			final String user=getUser();
			
			//confirm delete
			ConfirmDialog.show(ExamineApp.get().getMainWindow(),
								I18nHelper.str("delete.key.store.entry.0",entryName),
								new ConfirmDialog.Listener() {
				
									public void onClose(ConfirmDialog dlg) {
										if (dlg.isConfirmed()) {
											deleteEntry(user,entryName,storeName);
											// Also false when no KeyStoreManager bean is
											// available, so no event fires.
											if (!entryDeleted) {
												return;
											}
											DeleteKeyStoreEntryEvent evt=new DeleteKeyStoreEntryEvent();
											evt.setTreeItem(treeItem);
											ExamineApp.get().getEventRouter().fire(evt);
										}
									}
								});			
		}
	}
		

	private void deleteEntry(String user, String entryName,String storeName) {
		entryDeleted=false;
		KeyStoreManager ksMgr=ConfigUtil.get().getBean(KeyStoreManager.class);
		if (ksMgr!=null){
			try {
				// Takes the entry name first, then the user, then the store name.
				ksMgr.deleteKeyStoreEntry(entryName, user,storeName);
				entryDeleted=true;
				ExamineApp.get().showTrayMessage(I18nHelper.str("successfully.deleted.entry")+entryName);
			} catch (Exception e) {
				logger.error(I18nHelper.str("error.deleting.keystore.entry"),e);
				ErrorDialog errDlg=new ErrorDialog(I18nHelper.str("delete.error"));
				errDlg.setMessage(I18nHelper.str("error.removing.keystore.entry")+e.getMessage());
				errDlg.setStackTraceDetails(e);
				ExamineApp.get().getMainWindow().addWindow(errDlg);
	
			}
		}
	}
	
	protected String getUser(){
		return ExamineApp.get().getCurrentUser();
	}

}
