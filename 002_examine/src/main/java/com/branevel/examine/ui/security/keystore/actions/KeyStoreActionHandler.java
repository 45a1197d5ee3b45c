/*
 * Supplies context-menu actions for keystore tree nodes and runs the one the user picks. The
 * action set is chosen by the node's KeyStoreItemType. The three sets are built once in the
 * constructor and shared by every request. A chosen action is run through its executeAction with
 * the target's tree item.
 */
package com.branevel.examine.ui.security.keystore.actions;

import com.branevel.examine.domain.i18n.I18nHelper;
import com.branevel.examine.ui.security.keystore.KeyStoreItemType;
import com.branevel.examine.ui.utils.tree.ActionExecutor;
import com.branevel.examine.ui.utils.tree.TreeItem;
import com.vaadin.event.Action;

import java.util.Collection;
import java.util.HashSet;

/**
 * Handles actions on the keystore browser.
 *
 */
public class KeyStoreActionHandler extends AbstractActionHandler {
	
	/**
	 * Actions for keystore nodes. In a HashSet the menu order follows hashing, not the order of
	 * the adds.
	 */
	Collection<Action> ksActions = new HashSet<Action>();
	Collection<Action> pkActions;
	Collection<Action> certActions;
	
	/**
	 * Creates a keystore action handler.
	 * @param actionMgr The action manager mediating this handler.
	 */
	public KeyStoreActionHandler(KeyStoreActionManager actionMgr) {
		super(actionMgr);
		this.ksActions.add(new DeleteKeyStoreAction());
		this.ksActions.add(new RenameStoreAction());
		this.ksActions.add(new ChangeStorePasswordAction());
		this.ksActions.add(new ImportCertAction());
		
		this.pkActions = new HashSet<Action>();
		this.pkActions.add(new DeleteKeyStoreEntryAction());
		this.pkActions.add(new ExportCertAction());
		this.pkActions.add(new ExportKeyPairAction());
		
		this.certActions = new HashSet<Action>();
		// Certificate entries get the private key actions minus key pair export. Each set holds
		// its own action instances.
		this.certActions.add(new DeleteKeyStoreEntryAction());
		this.certActions.add(new ExportCertAction());
	}
	
	@Override
	public Action[] getActions(Object target, Object sender) {
		Action[] actions = null;
		// A null target gives null, meaning no menu. A type with no case below also leaves null.
		if (target != null) {
			TreeItem treeItem = getTreeItem(target);
			KeyStoreItemType type = (KeyStoreItemType)treeItem.getType();
			switch (type) {
				case KEYSTORE:
					actions = this.ksActions.toArray(new Action[this.ksActions.size()]);
					break;
				case PRIVATE_KEY:
					actions = this.pkActions.toArray(new Action[this.pkActions.size()]);
					break;
				case CERTIFICATE:
					actions = this.certActions.toArray(new Action[this.certActions.size()]);
					break;
			}
		}
		return actions;
	}
	
	@Override
	public void handleAction(Action action, Object sender, Object target) {
		// Actions that do not implement ActionExecutor are ignored. The tree item is resolved from
		// the target again at execution time.
		if (action != null && action instanceof ActionExecutor) {
			log.debug(I18nHelper.str("executing.action.0", action.getCaption()));
			((ActionExecutor)action).executeAction(getTreeItem(target));
		}
	}
}
