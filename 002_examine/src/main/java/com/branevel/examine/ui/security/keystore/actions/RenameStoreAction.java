/*
 * Tree action that renames the keystore on the selected node. It opens an InputDialog. On OK it
 * asks the KeyStoreManager to rename the store for the current user, renames the tree item, fires
 * a RenameKeyStoreEvent with the item id and new name, and closes the dialog. A failure keeps the
 * dialog open and shows the exception message as an error on the text field.
 */
package com.branevel.examine.ui.security.keystore.actions;

import com.branevel.examine.ExamineApp;
import com.branevel.examine.config.ConfigUtil;
import com.branevel.examine.domain.i18n.I18nHelper;
import com.branevel.examine.domain.security.keystore.KeyStoreManager;
import com.branevel.examine.ui.security.keystore.events.RenameKeyStoreEvent;
import com.branevel.examine.ui.utils.ResourceUtils;
import com.branevel.examine.ui.utils.dialogs.InputDialog;
import com.branevel.examine.ui.utils.tree.ActionExecutor;
import com.branevel.examine.ui.utils.tree.TreeItem;
import com.vaadin.event.Action;
import com.vaadin.terminal.UserError;
import com.vaadin.ui.Button;
import com.vaadin.ui.TextField;

/**
 * This will rename a keystore.
 *
 */
public class RenameStoreAction extends Action implements ActionExecutor {
	public static final String CAPTION = I18nHelper.str("rename");
	
	public static final String ICON_RENAME = "/icons/rename.gif";
	
	public RenameStoreAction() {
		super(CAPTION, ResourceUtils.getIcon(ICON_RENAME));
	}
	
	@Override
	public void executeAction(final TreeItem treeItem) {
		if (treeItem != null) {
			// The old name and user are captured before the dialog opens. The listener uses them
			// even if the selection changes meanwhile.
			final String storeName = treeItem.getName();
			final String user = getUser();
	        final InputDialog dlg = new InputDialog(I18nHelper.str("rename.keystore"));
	        dlg.getInputLabel().setValue(I18nHelper.str("new.name"));
	        dlg.getOkButton().addListener(new Button.ClickListener() {
	            @Override
	            public void buttonClick(Button.ClickEvent event) {
	            	TextField tf = dlg.getTextField();
	            	// Clears any error from an earlier attempt, so a retry that succeeds leaves no
	            	// stale message.
	            	tf.setComponentError(null);
	            	String newName = (String)tf.getValue();
	            	KeyStoreManager ksMgr = ConfigUtil.get().getBean(KeyStoreManager.class);
	            	// Without the bean, OK does nothing and the dialog stays open.
	            	if (ksMgr != null) {
	            	    try {
	            	    	ksMgr.renameKeyStore(user, storeName, newName);
	            	    	// The tree item is renamed only after the manager succeeds. If the
	            	    	// rename throws, the node keeps its old name.
	            	    	treeItem.setName(newName);
	            	    	
	            	    	RenameKeyStoreEvent evt = new RenameKeyStoreEvent();
	            	    	evt.setItemId(treeItem.getId());
	            	    	evt.setNewName(newName);
	            	    	ExamineApp.get().getEventRouter().fire(evt);
                            // Closed last, so if firing the event throws, the dialog stays open
                            // with the message on the field.
                            dlg.closeDialog();
	            	    } catch (Exception e) {
	            	    	tf.setComponentError(new UserError(e.getMessage()));
	            	    }
	            	}
	            }
	        });
			ExamineApp.get().getMainWindow().addWindow(dlg);
		}
	}
	
	/**
	 * Resolved from the application each time the action runs. Because it is protected, a subclass
	 * can supply another user.
	 */
	protected String getUser() {
		return ExamineApp.get().getCurrentUser();
	}
}
