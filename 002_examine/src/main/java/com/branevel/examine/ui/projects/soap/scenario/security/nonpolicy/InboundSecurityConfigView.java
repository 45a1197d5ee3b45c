/*
 * Builds the response security panel for scenarios with a non-policy security config. An enable
 * checkbox switches a nested config layout on or off. That layout holds options for timestamp
 * checking, signature verification against a chosen truststore, and body decryption with a chosen
 * keystore. The truststore and keystore are set through selection dialogs, whose callbacks store
 * the choice in fields. configSecurity loads a scenario's InboundSecurity into the controls.
 * getInboundSecurity writes the control values back into that object, or into a new one.
 */
package com.branevel.examine.ui.projects.soap.scenario.security.nonpolicy;

import static com.branevel.examine.domain.i18n.I18nHelper.str;
import static java.lang.Boolean.TRUE;

import com.branevel.examine.ExamineApp;
import com.branevel.examine.domain.security.keystore.KeyStoreInfo;
import com.branevel.examine.domain.security.keystore.UserKeyStore;
import com.branevel.examine.domain.soap.scenario.SoapScenario;
import com.branevel.examine.domain.soap.security.InboundSecurity;
import com.branevel.examine.domain.soap.security.NonPolicySecurityConfig;
import com.branevel.examine.domain.soap.security.SecurityConfig;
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
 * Optional configuration component for inbound security from non-policy based configuration.
 */
public class InboundSecurityConfigView extends VerticalLayout {
    // ############## STATIC CONFIGURATION STRINGS ###############################

    public static final String LBL_ENABLE_RES_SEC = str("enable.response.security");
    public static final String LBL_REQUIRE_TIMESTAMP = str("verify.timestamp");
    public static final String LBL_VERIFY_RESPONSE_SIGNATURE = str("verify.response.signature");
    public static final String LBL_SELECTED_TRUSTSTORE = str("selected.truststore1");
    public static final String LBL_TRUSTSTORE = str("truststore");
    public static final String LBL_DECRYPT_RESPONSE_BODY = str("decrypt.response.body");
    public static final String LBL_SELECTED_KEYSTORE = str("selected.keystore1");
    public static final String LBL_KEYSTORE = str("keystore");

    // #############UI components###############################
    private CheckBox          cbEnableSec;
    private VerticalLayout    vlSig;
    private VerticalLayout    vlEnc;
    private CheckBox          cbReqSig;
    private static final String KS_SELECT_PROMPT = str("please.select.a.keystore.for.decrypting.the.response");
    private static final String TS_SELECT_PROMPT = str("please.select.a.trustore.for.signature.verification");


    // data
    UserKeyStore  keyStore;
    /**
     * Truststore used for signature checks; set by the truststore dialog or by configSecurity.
     */
    UserKeyStore  trustStore;
    private TextField  tfSelKs;
    private TextField  tfSelTs;
    private CheckBox   cbDecrypt;
    /**
     * The object loaded by configSecurity and reused by getInboundSecurity; null until either
     * method sets it.
     */
    private InboundSecurity inboundSec;
    private CheckBox   cbReqTS;
    private VerticalLayout vlCfg;

    public InboundSecurityConfigView() {
        init();
    }

    // ############## Component API ##############################

    /**
     * Indicates whether inbound security is enabled.
     */
    public boolean isSecurityEnabled() {
        // A null checkbox value counts as disabled.
        return TRUE.equals(cbEnableSec.getValue());
    }

    // ############################################################

    private void init() {
        setSpacing(true);
        setMargin(true);
        // Runs before vlCfg exists, so the checkbox is placed above the config layout.
        addEnabledCheckBox();
        vlCfg = new VerticalLayout();
        vlCfg.setSpacing(true);
        vlCfg.setMargin(true, false, false, false);
        addComponent(vlCfg);
        // Starts disabled to match the unchecked enable box; addConfigComponents needs vlCfg to
        // exist because it adds into it.
        vlCfg.setEnabled(false);
        addConfigComponents();
    }

    /**
     * Checkbox to enable/disable inbound security.
     */
    private void addEnabledCheckBox() {
        cbEnableSec = new CheckBox(LBL_ENABLE_RES_SEC);
        addComponent(cbEnableSec);
        // Immediate mode sends each click to the server at once, so the config fields toggle
        // without a separate submit.
        cbEnableSec.setImmediate(true);
        cbEnableSec.addListener(new Property.ValueChangeListener() {

            public void valueChange(Property.ValueChangeEvent event) {
                // Maps a null value to false, so the layout is disabled unless the box is checked.
                toggleConfigFields(TRUE.equals(event.getProperty().getValue()));
            }
        });
        cbEnableSec.setValue(false);
    }

    /**
     * Toggles the configuration component's status.
     * @param isEnabled Indicates whether the config component is to be enabled.
     */
    private void toggleConfigFields(boolean isEnabled) {
        // Disabling the layout greys out all nested controls but keeps their values, so
        // getInboundSecurity still reads them.
        vlCfg.setEnabled(isEnabled);
    }

    /**
     * Adds the sub components that appear when inbound security is enabled.
     */
    private void addConfigComponents() {
        addRequireTimestamp();
        addRequireSignature();
        addDecryptBody();
    }

    /**
     * Configures require timestamp validation
     */
    private void addRequireTimestamp() {
        cbReqTS = new CheckBox(LBL_REQUIRE_TIMESTAMP);
        vlCfg.addComponent(cbReqTS);
    }

    /**
     * Configures response signature verification.
     */
    private void addRequireSignature() {
        vlSig = new VerticalLayout();
        vlSig.setSpacing(true);
        vlSig.setMargin(true, false, false, false);
        cbReqSig = new CheckBox(LBL_VERIFY_RESPONSE_SIGNATURE);
        vlSig.addComponent(cbReqSig);
        // truststore
        HorizontalLayout hl = new HorizontalLayout();
        hl.setSpacing(true);
        Label lbl = new Label(LBL_SELECTED_TRUSTSTORE);
        hl.addComponent(lbl);
        tfSelTs = new TextField();
        tfSelTs.setWidth("120px");
        // Display only; the truststore is chosen through the link button's dialog.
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

    /**
     * Configures response body decryption
     */
    private void addDecryptBody() {
        vlEnc = new VerticalLayout();
        vlEnc.setSpacing(true);
        vlEnc.setMargin(true, false, false, false);
        cbDecrypt = new CheckBox(LBL_DECRYPT_RESPONSE_BODY);
        vlEnc.addComponent(cbDecrypt);
        // keystore
        HorizontalLayout hl = new HorizontalLayout();
        hl.setSpacing(true);
        hl.addComponent(new Label(LBL_SELECTED_KEYSTORE));
        tfSelKs = new TextField();
        // Display only; the keystore is chosen through the link button's dialog.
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
        // The dialog reports the user's choice through fireKeyStoreSelectedEvent; this override
        // stores the keystore and shows its name.
        SelectKeyStoreDialog dlg = new SelectKeyStoreDialog(KS_SELECT_PROMPT) {

            @Override
            protected void fireKeyStoreSelectedEvent(KeyStoreInfo ksInfo) {
                keyStore = ksInfo.getUserKeyStore();
                tfSelKs.setValue(ksInfo.getKeystoreName());
            }
        };
        ExamineApp.get().getMainWindow().addWindow(dlg);
    }

    private void showTrustStoreDialog() {
        // Same callback pattern as the keystore dialog, but it fills the truststore used for
        // signature checks.
        SelectTrustStoreDialog dlg = new SelectTrustStoreDialog(TS_SELECT_PROMPT) {

            @Override
            protected void fireKeyStoreSelectedEvent(KeyStoreInfo ksInfo) {
                trustStore = ksInfo.getUserKeyStore();
                tfSelTs.setValue(ksInfo.getKeystoreName());
            }
        };
        ExamineApp.get().getMainWindow().addWindow(dlg);
    }

    public void configSecurity(SoapScenario scenario) {
        // Only inboundSec is reset here. If the scenario is null or its config is not non-policy,
        // the checkboxes and stores keep their earlier values, and getInboundSecurity then builds
        // a new InboundSecurity from them.
        inboundSec = null;
        if (scenario != null) {
            SecurityConfig secCfg = scenario.getSecurityConfig();
            if (secCfg instanceof NonPolicySecurityConfig) {
                NonPolicySecurityConfig cfg = (NonPolicySecurityConfig) secCfg;
                // Setting this value fires the value change listener, which enables or disables
                // vlCfg to match.
                cbEnableSec.setValue(cfg.isInboundSecurityEnabled());
                inboundSec = cfg.getInboundSecurity();
                if (inboundSec != null) {
                    keyStore = inboundSec.getKeyStore();
                    // A null store leaves the text field showing its earlier value.
                    if (keyStore != null) {
                        // Shows the keystore file name here, whereas the dialog callbacks show
                        // KeyStoreInfo's keystore name.
                        tfSelKs.setValue(keyStore.getKeyStoreFileName());
                    }
                    trustStore = inboundSec.getTrustStore();
                    if (trustStore != null) {
                        tfSelTs.setValue(trustStore.getKeyStoreFileName());
                    }

                    boolean isReqTS = inboundSec.isRequireTimeStamp();
                    cbReqTS.setValue(isReqTS);

                    boolean isVerifySig = inboundSec.isVerifySignature();
                    cbReqSig.setValue(isVerifySig);

                    boolean isDecMsg = inboundSec.isDecryptMessage();
                    cbDecrypt.setValue(isDecMsg);
                }
            }
        }
    }

    public InboundSecurity getInboundSecurity() {
        // Reuses the configured object so changes are applied to it rather than to a copy.
        if (inboundSec == null) {
            inboundSec = new InboundSecurity();
        }
        // Each TRUE.equals maps an unset checkbox to false; the stores are copied as they are,
        // null included.
        inboundSec.setDecryptMessage(TRUE.equals(cbDecrypt.getValue()));
        inboundSec.setKeyStore(keyStore);
        inboundSec.setVerifySignature(TRUE.equals(cbReqSig.getValue()));
        inboundSec.setTrustStore(trustStore);
        inboundSec.setRequireTimeStamp(TRUE.equals(cbReqTS.getValue()));
        return inboundSec;
    }
}
