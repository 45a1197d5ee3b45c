/*
 * Extends the key store alias dialog so a user can pick the certificate for response encryption,
 * or tick a box to reuse the request signature certificate instead. The check box and the tree
 * clicks switch the OK status: it is on for a ticked box or a selected certificate and off for key
 * stores and private keys. handleOk packs the choice into an EncryptionAliasSelectedEvent and
 * fires it on the application event router for OutSecurityConfigTab.
 */
package com.branevel.examine.ui.sts.server.outbound;

import com.branevel.examine.ExamineApp;
import com.branevel.examine.domain.i18n.I18nHelper;
import com.branevel.examine.domain.security.keystore.KeyStoreInfo;
import com.branevel.examine.ui.security.keystore.KeyStoreItemType;
import com.branevel.examine.ui.security.keystore.SelectKeystoreAliasDialog;
import com.branevel.examine.ui.utils.tree.TreeItem;
import com.vaadin.data.Item;
import com.vaadin.data.Property;
import com.vaadin.ui.CheckBox;

public class SelectEncryptionAliasDialog extends SelectKeystoreAliasDialog
{
    public static final String CAPTION = I18nHelper.str("select.encryption.alias");

    /** Use the request signature certificate for encryption */
    public static final String LBL_ENC_USE_REQ_CERT = 
        I18nHelper.str("use.request.signature.certificate");
    
    private CheckBox chkUseReqSig;

    
    SelectEncryptionAliasDialog()
    {
        setCaption(CAPTION);
    }
    
    @Override
    protected void initUI()
    {
        // Added before calling super.initUI(), so it precedes whatever the base class adds to this
        // window.
        chkUseReqSig = new CheckBox(LBL_ENC_USE_REQ_CERT);
        chkUseReqSig.setImmediate(true);
        chkUseReqSig.addListener(new Property.ValueChangeListener() {
            public void valueChange(Property.ValueChangeEvent event)
            {
                // Use request signature certificate - no tree selection needed
                if (chkUseReqSig.getValue().equals(true)) {
                    ksTree.setEnabled(false);
                    setOkStatus(true);
                } else {
                    ksTree.setEnabled(true);
                    setOkStatus(false);
                }    
            }}
        );
        addComponent(chkUseReqSig);
        
        super.initUI();
    }
    
    @Override
    protected void handleClickedItem(TreeItem treeItem)
    {
        KeyStoreItemType type = (KeyStoreItemType) treeItem.getType();
        // Only a certificate entry can be confirmed; clicking a key store or a private key turns
        // OK off.
        switch (type) {
            case KEYSTORE:
            case PRIVATE_KEY:
                setOkStatus(false);
                break;
                
            case CERTIFICATE:
                setOkStatus(true);
                break;
        }
    }
    
    @Override
    protected void handleOk()
    {
        // KeyStore entry was selected
        EncryptionAliasSelectedEvent evt = new EncryptionAliasSelectedEvent();
        
        // Use request signature certificate - truststore stays null
        if (chkUseReqSig.getValue().equals(true)) {
            // Only the flag is set here, so the event carries no alias and no truststore.
            evt.setUseReqSigCert(true);
        } else {
            // Clicking OK happens only when a leaf node has been selected (certificate)
            Object selectedItemId = ksTree.getValue();
    
            // Obtain selected item
            Item item = ksTree.getItem(selectedItemId);
            // The tree row stores its TreeItem under the "keystore.item" property; its name
            // becomes the alias.
            TreeItem treeItem = (TreeItem) item.getItemProperty("keystore.item").getValue();
            
            // The certificate's parent tree item carries the KeyStoreInfo; without it the event
            // has an alias but no truststore.
            KeyStoreInfo ksInfo = getKeyStoreInfo(treeItem); 
            if (null != ksInfo) {
                evt.setTrustStore(ksInfo.getUserKeyStore());
            }
            evt.setAlias(treeItem.getName());
        }
        
        ExamineApp.get().getEventRouter().fire(evt);
    }
    
    private KeyStoreInfo getKeyStoreInfo(TreeItem treeItem)
    {
        // Returns null when the tree item or its parent is missing, otherwise the parent's data
        // cast to KeyStoreInfo.
        KeyStoreInfo ksInfo = null;
        if (null != treeItem) {
            TreeItem parentItem = treeItem.getParent();
            if (null != parentItem) {
                ksInfo = (KeyStoreInfo) parentItem.getData();
            }
        }
        
        return ksInfo;
    }
}
