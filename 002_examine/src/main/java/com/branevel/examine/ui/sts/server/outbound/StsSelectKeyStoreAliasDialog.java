/*
 * Key store alias dialog for choosing the STS signing key: on confirmation it reads the selected
 * alias and the parent key store, then fires a StsSigningAliasSelectedEvent for
 * OutSecurityConfigTab.
 */
package com.branevel.examine.ui.sts.server.outbound;

import com.branevel.examine.ExamineApp;
import com.branevel.examine.domain.security.keystore.KeyStoreInfo;
import com.branevel.examine.domain.security.keystore.UserKeyStore;
import com.branevel.examine.ui.security.keystore.SelectKeystoreAliasDialog;
import com.branevel.examine.ui.utils.tree.TreeItem;
import com.vaadin.data.Item;

public class StsSelectKeyStoreAliasDialog extends SelectKeystoreAliasDialog
{
    @Override
    protected void fireEvent(Item selectedItem, TreeItem treeItem)
    {
        // Fire event to the STS configurer tab
        
        String alias = (String) selectedItem.getItemProperty("keystore.item.name").getValue();
        
        // Parent item is the keystore
        TreeItem ksTreeItem = treeItem.getParent();
        
        // Nothing is fired when there is no parent item or its key store has no UserKeyStore, so
        // the tab keeps its previous selection.
        if (null != ksTreeItem) {
            KeyStoreInfo ksInfo = (KeyStoreInfo) ksTreeItem.getData();
            UserKeyStore uks = ksInfo.getUserKeyStore();
            
            if (null != uks) {
                StsSigningAliasSelectedEvent evt = new StsSigningAliasSelectedEvent();
                evt.setAlias(alias);
                evt.setKeyStore(uks);
                ExamineApp.get().getEventRouter().fire(evt);
            }
        }
    }

}
