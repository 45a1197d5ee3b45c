/*
 * Base for keystore dialogs that turns the tree selection into a KeyStoreSelectedEvent. handleOk
 * reads the selected tree node and finds its KeyStoreInfo: a keystore node gives its own data,
 * while a certificate or private key node gives its parent's data. The result is then fired
 * through the application event router. Subclasses can override fireKeyStoreSelectedEvent to
 * change what is sent.
 */
package com.branevel.examine.ui.security.keystore;

import com.branevel.examine.ExamineApp;
import com.branevel.examine.domain.security.keystore.EntryInfo;
import com.branevel.examine.domain.security.keystore.EntryType;
import com.branevel.examine.domain.security.keystore.KeyStoreInfo;
import com.branevel.examine.domain.security.keystore.UserKeyStore;
import com.branevel.examine.ui.security.keystore.events.KeyStoreSelectedEvent;
import com.branevel.examine.ui.utils.tree.TreeItem;
import com.vaadin.data.Item;

import java.util.List;

public abstract class AbstractStoreDialog extends SelectKeystoreAliasDialog
{
    /**
     * Stops at the first entry whose type matches; an empty entry list returns false.
     */
    boolean isKeyStoreContainsEntryType(KeyStoreInfo ksInfo, EntryType ksEntry)
    {
        boolean isCertPresent = false;
        List<EntryInfo> entries = ksInfo.getEntries();

        for(EntryInfo entry:entries)
        {
            isCertPresent = entry.getType()==ksEntry;

            if (isCertPresent)
                break;
        }

        return isCertPresent;
    }

    @Override
    protected void handleOk()
    {
        Object selectedItemId = ksTree.getValue();
        final Item item = ksTree.getItem(selectedItemId);
        final TreeItem treeItem = (TreeItem)item.getItemProperty("keystore.item").getValue();
        KeyStoreItemType itemType = (KeyStoreItemType) treeItem.getType();
        KeyStoreInfo ksInfo = null;

        // Any other item type leaves ksInfo null, so OK then does nothing.
        switch(itemType)
        {
            case KEYSTORE:
                ksInfo = (KeyStoreInfo)treeItem.getData();
                break;
            case CERTIFICATE:
            case PRIVATE_KEY:
                ksInfo = getKeyStoreInfo(treeItem);
                break;
        }

        if (ksInfo == null)
            return;

        fireKeyStoreSelectedEvent(ksInfo);
    }

    protected void fireKeyStoreSelectedEvent(KeyStoreInfo ksInfo)
    {
        KeyStoreSelectedEvent evt = new KeyStoreSelectedEvent();
        evt.setKsInfo(ksInfo);
        UserKeyStore uks = ksInfo.getUserKeyStore();

        // The user keystore is set on the event only when the KeyStoreInfo has one.
        if (uks != null)
            evt.setUserKeyStore(uks);

        ExamineApp.get().getEventRouter().fire(evt);
    }

    /**
     * Returns null for a null item or for an item without a parent.
     */
    private KeyStoreInfo getKeyStoreInfo(TreeItem treeItem)
    {
        KeyStoreInfo ksInfo = null;

        if (treeItem != null)
        {
            TreeItem parentItem = treeItem.getParent();

            if (parentItem != null)
                ksInfo = (KeyStoreInfo)parentItem.getData();
        }

        return ksInfo;
    }
}
