/*
 * Deletes the keystore that a tree item names, once the user confirms in a ConfirmDialog.
 * deleteKeyStore calls the KeyStoreManager's deleteKeyStore and then deleteKeyStoreFile for the
 * current user. It then fires a DeleteKeyStoreEvent carrying the item id on the application's
 * event router and shows a tray message. Any exception shows an error dialog instead.
 */
package com.branevel.examine.ui.security.keystore.actions;

import com.branevel.examine.ExamineApp;
import com.branevel.examine.config.ConfigUtil;
import com.branevel.examine.domain.i18n.I18nHelper;
import com.branevel.examine.domain.security.keystore.KeyStoreManager;
import com.branevel.examine.ui.security.keystore.events.DeleteKeyStoreEvent;
import com.branevel.examine.ui.utils.ResourceUtils;
import com.branevel.examine.ui.utils.tree.ActionExecutor;
import com.branevel.examine.ui.utils.tree.TreeItem;
import com.vaadin.event.Action;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.dao.DataIntegrityViolationException;
import org.vaadin.dialogs.ConfirmDialog;

public class DeleteKeyStoreAction extends Action implements ActionExecutor{
	
	public static final String CAPTION=I18nHelper.str("delete");
	public static final String ICON_DELETE="/icons/delete.gif";
	
	public static final Logger logger=LoggerFactory.getLogger(DeleteKeyStoreAction.class);

	public DeleteKeyStoreAction() {
		super(CAPTION,ResourceUtils.getIcon(ICON_DELETE));
	}

	
	public void executeAction(final TreeItem treeItem) {
		if (treeItem!=null){
			final String storeName=treeItem.getName();
			ConfirmDialog.show(ExamineApp.get().getMainWindow(),
								I18nHelper.str("delete.keystore.0",storeName),
								new ConfirmDialog.Listener() {
									
									public void onClose(ConfirmDialog confirmDialog) {
										if (confirmDialog.isConfirmed()) {
											// Runs only on confirmation, so cancelling leaves the
											// store untouched.
											deleteKeyStore(treeItem,storeName);
										}

									}

							
			});

		}
	}
	
	private void deleteKeyStore(final TreeItem treeItem, String storeName) {
		String user=getUser();
		KeyStoreManager ksMgr=ConfigUtil.get().getBean(KeyStoreManager.class);
		if (ksMgr!=null){
			try {
				ksMgr.deleteKeyStore(user,storeName);
				// If the first call throws, the file call, the event and the tray message are all
				// skipped.
				ksMgr.deleteKeyStoreFile(user,storeName);
				
				DeleteKeyStoreEvent evt = new DeleteKeyStoreEvent();
				evt.setItemId(treeItem.getId());
				ExamineApp.get().getEventRouter().fire(evt);
				ExamineApp.get().showTrayMessage(I18nHelper.str("successfully.deleted.keystore.0",storeName));
			} catch (Exception e) {
				String errMsg=e.getMessage();
				// Spring's data-integrity exception is reported as the store being in use rather
				// than with its raw message.
				if (e instanceof DataIntegrityViolationException){
					errMsg=I18nHelper.str("keystore.in.use");
				}
				ExamineApp.get().showError(I18nHelper.str("error.deleting.keystore"),errMsg);
			}			
		}

	}
	
	/**
	 * Supplies the user whose stores are deleted, and overriding it changes that user.
	 */
	protected String getUser(){
		return ExamineApp.get().getCurrentUser();
	}
}
