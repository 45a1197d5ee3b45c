/*
 * Lets the current user set a new password on the keystore that a tree item names. executeAction
 * opens an input dialog whose OK handler passes the typed text to the KeyStoreManager bean. On
 * success the dialog closes and a tray message appears; on any exception the dialog stays open
 * with the exception message shown as an error on its text field. A null item opens nothing.
 */
package com.branevel.examine.ui.security.keystore.actions;

import com.branevel.examine.ExamineApp;
import com.branevel.examine.config.ConfigUtil;
import com.branevel.examine.domain.i18n.I18nHelper;
import com.branevel.examine.domain.security.keystore.KeyStoreManager;
import com.branevel.examine.ui.utils.ResourceUtils;
import com.branevel.examine.ui.utils.dialogs.InputDialog;
import com.branevel.examine.ui.utils.tree.ActionExecutor;
import com.branevel.examine.ui.utils.tree.TreeItem;
import com.vaadin.event.Action;
import com.vaadin.terminal.UserError;
import com.vaadin.ui.Button;
import com.vaadin.ui.TextField;

public class ChangeStorePasswordAction extends Action implements ActionExecutor{
	
	public static final String CAPTION=I18nHelper.str("change.password");

	public static final String ICON_CHANGE_PWD="/icons/lock_edit.png";
	
	public ChangeStorePasswordAction() {
		super(CAPTION,ResourceUtils.getIcon(ICON_CHANGE_PWD));
	}

	@Override
	public void executeAction(final TreeItem treeItem) {
		if(treeItem!=null){
			final String storeName=treeItem.getName();
			// The store name and the user are read once, when the action runs, and the click
			// listener captures them.
			final String user=getUser();
			
			final InputDialog dlg=new InputDialog(I18nHelper.str("change.keystore.password"));
			dlg.getInputLabel().setValue(I18nHelper.str("new.password"));
			dlg.getOkButton().addListener(new Button.ClickListener() {
				
				public void buttonClick(Button.ClickEvent event) {
					TextField tf=dlg.getTextField();
					// Clears the error from an earlier failed attempt so a retry does not show a
					// stale message.
					tf.setComponentError(null);
					String newPwd=(String)tf.getValue();
					KeyStoreManager ksMgr=ConfigUtil.get().getBean(KeyStoreManager.class);
					// Without the bean the click does nothing and the dialog stays open.
					if (ksMgr!=null){
						try {
							ksMgr.changeKeyStorePassword(user,storeName, newPwd);
							dlg.closeDialog();
							ExamineApp.get().showTrayMessage(I18nHelper.str("successfully.changed.keystore.password"));
						} catch (Exception e) {
							tf.setComponentError(new UserError(e.getMessage()));
						}
					}
				}
			});

			ExamineApp.get().getMainWindow().addWindow(dlg);
		}

		
	}
	
	protected String getUser(){
		return ExamineApp.get().getCurrentUser();
	}

}
