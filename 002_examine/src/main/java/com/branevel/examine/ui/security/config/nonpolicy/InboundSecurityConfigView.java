/*
 * Form for response-side security. An enable checkbox switches a nested panel that holds three
 * options: a timestamp check, signature verification with a chosen truststore, and body decryption
 * with a chosen keystore. The stores are picked in dialogs added to the application's main window.
 * Each dialog's overridden callback keeps the chosen UserKeyStore in a field and shows its name in
 * a read-only text field. configSecurity loads the form from a config and keeps that config's
 * InboundSecurity. getInboundSecurity writes the current widget values back into that same object,
 * or into a new one if none was loaded.
 */
package com.branevel.examine.ui.security.config.nonpolicy;

import com.branevel.examine.ExamineApp;
import com.branevel.examine.domain.i18n.I18nHelper;
import com.branevel.examine.domain.security.keystore.KeyStoreInfo;
import com.branevel.examine.domain.security.keystore.UserKeyStore;
import com.branevel.examine.domain.soap.security.InboundSecurity;
import com.branevel.examine.domain.soap.security.NonPolicySecurityConfig;
import com.branevel.examine.ui.security.keystore.SelectKeyStoreDialog;
import com.branevel.examine.ui.security.keystore.SelectTrustStoreDialog;
import com.branevel.examine.ui.utils.LinkButton;
import com.vaadin.data.Property;
import com.vaadin.ui.Button;
import com.vaadin.ui.CheckBox;
import com.vaadin.ui.HorizontalLayout;
import com.vaadin.ui.Label;
import com.vaadin.ui.TextField;
import com.vaadin.ui.VerticalLayout;

/**
 * Handling inbound security for NonPolicy security configuration.
 */
public class InboundSecurityConfigView extends VerticalLayout {

    public static final String LBL_ENABLE_RES_SEC = I18nHelper.str("enable.response.security");
    public static final String LBL_REQUIRE_TIMESTAMP = I18nHelper.str("verify.timestamp");
    public static final String LBL_VERIFY_RESPONSE_SIGNATURE = I18nHelper.str("verify.response.signature");
    public static final String LBL_SELECTED_TRUSTSTORE = I18nHelper.str("selected.truststore2");
    public static final String LBL_TRUSTSTORE = I18nHelper.str("truststore");
    public static final String LBL_DECRYPT_RESPONSE_BODY = I18nHelper.str("decrypt.response.body");
    public static final String LBL_SELECTED_KEYSTORE = I18nHelper.str("selected.keystore2");
    public static final String LBL_KEYSTORE = I18nHelper.str("keystore");
    private CheckBox cbEnableSec;
    private VerticalLayout vlSig;
    private VerticalLayout vlEnc;
    private CheckBox cbReqSig;
    private static final String KS_SELECT_PROMPT = I18nHelper.str("please.select.a.keystore.for.decrypting.the.response");
    private static final String TS_SELECT_PROMPT = I18nHelper.str("please.select.a.trustore.for.signature.verification");
    /**
     * Keystore used for decryption. It is set by the keystore dialog or by configSecurity and
     * copied into inboundSec by getInboundSecurity. It stays null until a store is chosen.
     */
    UserKeyStore keyStore;
    /**
     * Truststore used for signature checks; it is handled the same way as keyStore.
     */
    UserKeyStore trustStore;
    private TextField tfSelKs;
    private TextField tfSelTs;
    private CheckBox cbDecrypt;
    /**
     * InboundSecurity taken from the last loaded config, so getInboundSecurity updates and returns
     * that same instance instead of replacing it.
     */
    private InboundSecurity inboundSec;
    private CheckBox cbReqTS;
    private VerticalLayout vlCfg;


    public InboundSecurityConfigView() {
        init();
    }


    public boolean isSecurityEnabled() {
        // A null checkbox value counts as disabled.
        return Boolean.TRUE.equals(cbEnableSec.getValue());
    }


    private void init() {

        setSpacing(true);
        setMargin(true);
        addEnabledCheckBox();
        // vlCfg must exist before addConfigComponents, because every option is added into it.
        vlCfg = new VerticalLayout();
        vlCfg.setSpacing(true);
        vlCfg.setMargin(true, false, false, false);
        addComponent(vlCfg);
        // Starts disabled to match the checkbox, which is initially false.
        vlCfg.setEnabled(false);
        addConfigComponents();

    }


    private void addEnabledCheckBox() {
        cbEnableSec = new CheckBox(LBL_ENABLE_RES_SEC);
        addComponent(cbEnableSec);
        // Immediate mode sends each click to the server at once, so the panel toggles without
        // waiting for another request.
        cbEnableSec.setImmediate(true);
        cbEnableSec.addListener(new Property.ValueChangeListener() {

            public void valueChange(Property.ValueChangeEvent event) {
                toggleConfigFields(Boolean.TRUE.equals(event.getProperty().getValue()));
            }
        });
        cbEnableSec.setValue(false);
    }


    private void toggleConfigFields(boolean isEnabled) {
        vlCfg.setEnabled(isEnabled);
    }


    private void addConfigComponents() {
        addRequireTimestamp();
        addRequireSignature();
        addDecryptBody();
    }


    private void addRequireTimestamp() {
        cbReqTS = new CheckBox(LBL_REQUIRE_TIMESTAMP);
        vlCfg.addComponent(cbReqTS);
    }


    private void addRequireSignature() {

        vlSig = new VerticalLayout();
        vlSig.setSpacing(true);
        vlSig.setMargin(true, false, false, false);
        cbReqSig = new CheckBox(LBL_VERIFY_RESPONSE_SIGNATURE);
        vlSig.addComponent(cbReqSig);
        HorizontalLayout hl = new HorizontalLayout();
        hl.setSpacing(true);
        Label lbl = new Label(LBL_SELECTED_TRUSTSTORE);
        hl.addComponent(lbl);
        tfSelTs = new TextField();
        tfSelTs.setWidth("120px");
        // Read-only display; the value only changes through the truststore dialog or
        // configSecurity.
        tfSelTs.setEnabled(false);
        hl.addComponent(tfSelTs);
        LinkButton btnTS = new LinkButton(LBL_TRUSTSTORE, new Button.ClickListener() {

            public void buttonClick(Button.ClickEvent event) {
                showTrustStoreDialog();
            }
        });
        hl.addComponent(btnTS);
        vlSig.addComponent(hl);
        vlCfg.addComponent(vlSig);
    }


    private void addDecryptBody() {
        vlEnc = new VerticalLayout();
        vlEnc.setSpacing(true);
        vlEnc.setMargin(true, false, false, false);
        cbDecrypt = new CheckBox(LBL_DECRYPT_RESPONSE_BODY);
        vlEnc.addComponent(cbDecrypt);
        HorizontalLayout hl = new HorizontalLayout();
        hl.setSpacing(true);
        hl.addComponent(new Label(LBL_SELECTED_KEYSTORE));
        tfSelKs = new TextField();
        // Read-only for the same reason as tfSelTs; only the keystore dialog or configSecurity
        // fills it.
        tfSelKs.setEnabled(false);
        tfSelKs.setWidth("120px");
        hl.addComponent(tfSelKs);
        LinkButton btnKS = new LinkButton(LBL_KEYSTORE, new Button.ClickListener() {

            public void buttonClick(Button.ClickEvent event) {
                showKeyStoreDialog();
            }
        });
        hl.addComponent(btnKS);
        vlEnc.addComponent(hl);
        vlCfg.addComponent(vlEnc);
    }


    private void showKeyStoreDialog() {

        SelectKeyStoreDialog dlg = new SelectKeyStoreDialog(KS_SELECT_PROMPT) {

            @Override
            protected void fireKeyStoreSelectedEvent(KeyStoreInfo ksInfo) {
                // The store object itself is kept for getInboundSecurity; the text field only
                // shows its name.
                keyStore = ksInfo.getUserKeyStore();
                tfSelKs.setValue(ksInfo.getKeystoreName());
            }
        };

        ExamineApp.get().getMainWindow().addWindow(dlg);
    }


    private void showTrustStoreDialog() {

        SelectTrustStoreDialog dlg = new SelectTrustStoreDialog(TS_SELECT_PROMPT) {

            @Override
            protected void fireKeyStoreSelectedEvent(KeyStoreInfo ksInfo) {
                trustStore = ksInfo.getUserKeyStore();
                tfSelTs.setValue(ksInfo.getKeystoreName());
            }
        };

        ExamineApp.get().getMainWindow().addWindow(dlg);
    }


    public void configSecurity(NonPolicySecurityConfig cfg) {

        if (cfg != null) {
            // The enable flag is set first; its listener then enables or disables the option
            // panel.
            cbEnableSec.setValue(cfg.isInboundSecurityEnabled());
            inboundSec = cfg.getInboundSecurity();

            if (inboundSec != null) {
                keyStore = inboundSec.getKeyStore();

                // When the config has no keystore, keyStore becomes null but the text field keeps
                // its previous text.
                if (keyStore != null) {
                    tfSelKs.setValue(keyStore.getKeyStoreFileName());
                }

                trustStore = inboundSec.getTrustStore();

                if (trustStore != null) {
                    tfSelTs.setValue(trustStore.getKeyStoreFileName());
                }

                // The checkboxes are only updated when an InboundSecurity exists; otherwise they
                // keep their current values.
                boolean isReqTS = inboundSec.isRequireTimeStamp();
                cbReqTS.setValue(isReqTS);
                boolean isVerifySig = inboundSec.isVerifySignature();
                cbReqSig.setValue(isVerifySig);
                boolean isDecMsg = inboundSec.isDecryptMessage();
                cbDecrypt.setValue(isDecMsg);
            }
        }
    }


    /**
     * Each call overwrites all five settings from the current widgets, and unchecked or null boxes
     * become false. Values are written even when response security is disabled; the caller stores
     * the enable flag separately. Repeated calls return the same instance.
     */
    public InboundSecurity getInboundSecurity() {

        if (inboundSec == null) {
            inboundSec = new InboundSecurity();
        }

        inboundSec.setDecryptMessage(Boolean.TRUE.equals(cbDecrypt.getValue()));
        inboundSec.setKeyStore(keyStore);
        inboundSec.setVerifySignature(Boolean.TRUE.equals(cbReqSig.getValue()));
        inboundSec.setTrustStore(trustStore);
        inboundSec.setRequireTimeStamp(Boolean.TRUE.equals(cbReqTS.getValue()));
        return inboundSec;
    }
}
