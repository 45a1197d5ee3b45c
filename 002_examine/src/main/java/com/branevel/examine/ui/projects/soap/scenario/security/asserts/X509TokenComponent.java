/*
 * A Vaadin form for configuring an X.509 BinarySecurityToken assertion. The user picks a private
 * key alias in a keystore tree dialog, and the handleOk override records the alias, its parent
 * keystore and that keystore's password. configure loads an existing BinarySecurityTokenAssertion
 * into these fields and the UI. getAssertion writes the current field values and checkbox state
 * back into that same assertion object, or into a new one if none was configured.
 */
package com.branevel.examine.ui.projects.soap.scenario.security.asserts;

import static com.branevel.examine.domain.i18n.I18nHelper.str;

import com.branevel.examine.ExamineApp;
import com.branevel.examine.domain.security.keystore.KeyStoreInfo;
import com.branevel.examine.domain.security.keystore.UserKeyStore;
import com.branevel.examine.domain.soap.scenario.SoapScenario;
import com.branevel.examine.domain.soap.security.SecurityAssertion;
import com.branevel.examine.domain.soap.security.assertions.BinarySecurityTokenAssertion;
import com.branevel.examine.ui.security.keystore.SelectKeystoreAliasDialog;
import com.branevel.examine.ui.utils.LinkButton;
import com.branevel.examine.ui.utils.tree.TreeItem;
import com.vaadin.data.Item;
import com.vaadin.ui.Button;
import com.vaadin.ui.CheckBox;
import com.vaadin.ui.HorizontalLayout;
import com.vaadin.ui.Label;
import com.vaadin.ui.TextField;
import com.vaadin.ui.VerticalLayout;

public class X509TokenComponent extends VerticalLayout implements ISecurityComponent {

    public static final String CAPTION = str("binary.security.token.x.509");

    public static final String DESC = str("add.an.x.509.certificate.as.a.binarysecuritytoken");

    /**
     * Alias of the selected key; set by the dialog or configure, copied into the assertion by
     * getAssertion.
     */
    private String keyAlias;

    /**
     * Password copied from the chosen keystore or from the configured assertion.
     */
    private String keyPwd;

    // The keystore
    UserKeyStore keystore;

    /**
     * Holds the flag read in configure; getAssertion reads the checkbox instead of this field.
     */
    boolean isUseSingleCert;

    CheckBox cbUseSingleCert;


    TextField tfAlias;

    private BinarySecurityTokenAssertion bstAssertion;


    public X509TokenComponent() {
        initUI();
    }

    private void initUI() {
        setSpacing(true);
        setMargin(true);
        Label lblDesc = new Label(DESC, Label.CONTENT_XHTML);
        lblDesc.setStyleName("security-assertion-description");
        addComponent(lblDesc);
        addKeyAliasFields();
        cbUseSingleCert = new CheckBox(str("use.single.certificate"), true);
        addComponent(cbUseSingleCert);
    }

    private void addKeyAliasFields() {
        HorizontalLayout hlKs = new HorizontalLayout();
        hlKs.setSpacing(true);

        hlKs.addComponent(new Label(str("private.key.alias")));

        tfAlias = new TextField();
        // Display only; the alias can be changed only through the configure and clear buttons.
        tfAlias.setEnabled(false);
        tfAlias.setWidth("200px");
        hlKs.addComponent(tfAlias);

        hlKs.addComponent(new LinkButton(str("configure"), new Button.ClickListener() {

            public void buttonClick(Button.ClickEvent event) {
                showKeyStoreAliasDialog();
            }

        }));

        hlKs.addComponent(new LinkButton(str("clear"), new Button.ClickListener() {

            public void buttonClick(Button.ClickEvent event) {
                // Resets the alias and keystore so a later getAssertion stores null for both.
                keystore = null;
                keyAlias = null;
                tfAlias.setValue("");
            }

        }));

        addComponent(hlKs);
    }

    private void showKeyStoreAliasDialog() {
        // Anonymous subclass; handleOk runs when the user confirms a tree selection.
        SelectKeystoreAliasDialog dlg = new SelectKeystoreAliasDialog() {

            @Override
            protected void handleOk() {
                Object selectedItemId = ksTree.getValue();
                Item item = ksTree.getItem(selectedItemId);
                // The tree row carries its TreeItem in the "keystore.item" property; a null value
                // leaves the current selection untouched.
                TreeItem treeItem = (TreeItem) item.getItemProperty("keystore.item").getValue();

                if (treeItem != null) {
                    keyAlias = treeItem.getName();
                    // Must run before updateUI so the keystore and password match the alias now
                    // shown.
                    updateSignatureStore(treeItem);
                    updateUI();
                }
            }

        };
        ExamineApp.get().getMainWindow().addWindow(dlg);
    }

    private void updateSignatureStore(TreeItem aliasItem) {
        // An alias item's parent is its keystore node, whose data is a KeyStoreInfo; an item
        // without a parent changes only the alias and keeps the old keystore and password.
        TreeItem ksTreeItem = aliasItem.getParent();
        if (ksTreeItem != null) {
            KeyStoreInfo ksInfo = (KeyStoreInfo) ksTreeItem.getData();
            keystore = ksInfo.getUserKeyStore();
            keyPwd = keystore.getPassword();
        }
    }


    @Override
    public void configure(SecurityAssertion assertion) {
        // Assertions of any other type are ignored and leave the component's state unchanged.
        if (assertion instanceof BinarySecurityTokenAssertion) {
            bstAssertion = (BinarySecurityTokenAssertion) assertion;
            keyAlias = bstAssertion.getAlias();
            keyPwd = bstAssertion.getAliasPwd();
            keystore = bstAssertion.getKeyStore();
            isUseSingleCert = bstAssertion.isUseSingleCert();
            cbUseSingleCert.setValue(isUseSingleCert);
            updateUI();
        }
    }

    private void updateUI() {
        tfAlias.setValue(keyAlias);
    }


    @Override
    public SecurityAssertion getAssertion() {
        // Reusing the configured assertion means edits update the object passed to configure
        // rather than a copy.
        if (bstAssertion == null) {
            bstAssertion = new BinarySecurityTokenAssertion();
        }
        bstAssertion.setAlias(keyAlias);
        bstAssertion.setAliasPwd(keyPwd);
        bstAssertion.setKeyStore(keystore);
        // Boolean.TRUE.equals maps a null checkbox value to false.
        bstAssertion.setUseSingleCert(Boolean.TRUE.equals(cbUseSingleCert.getValue()));
        return bstAssertion;
    }


   @Override
    public void setSoapScenario(SoapScenario scenario) {
    }



}
