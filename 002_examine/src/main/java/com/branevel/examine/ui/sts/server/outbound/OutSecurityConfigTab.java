/*
 * Builds the tab that configures STS response security: a master check box above three sections
 * for time stamp, signature and body encryption. The signing and encryption aliases are picked in
 * separate dialogs that fire events back; the annotated handler methods store the chosen key store
 * or truststore and show the alias in a label. load copies an OutSecurityConfig into the widgets,
 * and save validates them and writes them back, reading the aliases from those labels. The tab
 * registers itself with the event router in its constructor, so it must exist before a dialog
 * fires.
 */
package com.branevel.examine.ui.sts.server.outbound;

import com.branevel.examine.ExamineApp;
import com.branevel.examine.domain.events.EventSubscriber;
import com.branevel.examine.domain.i18n.I18nHelper;
import com.branevel.examine.domain.security.keystore.UserKeyStore;
import com.branevel.examine.domain.soap.security.sts.OutSecurityConfig;
import com.branevel.examine.domain.soap.security.sts.STSConfig;
import com.branevel.examine.ui.common.InvalidConfigurationException;
import com.branevel.examine.ui.sts.server.ISTSConfigurer;
import com.branevel.examine.ui.utils.LinkButton;
import com.vaadin.data.Property;
import com.vaadin.ui.Button;
import com.vaadin.ui.CheckBox;
import com.vaadin.ui.HorizontalLayout;
import com.vaadin.ui.Label;
import com.vaadin.ui.TextField;
import com.vaadin.ui.VerticalLayout;

import org.apache.commons.lang.StringUtils;

/**
 * Outbound (response) security configuration of the STS: time-stamp,
 * signature and encryption
 * 
 */
public class OutSecurityConfigTab extends VerticalLayout implements ISTSConfigurer {
    /**
     * Time-stamp choice; save casts its value straight to Boolean.
     */
    private CheckBox chkTS;
    
    /** Enable security configuration */
    public static final String LBL_ENABLE_SEC = I18nHelper.str("enable.response.security1");
    
    public static final String LBL_CFG_TS = I18nHelper.str("timestamp");
    public static final String LBL_CFG_SIG = I18nHelper.str("response.signature");

    public static final String LBL_CFG_ENC = I18nHelper.str("response.encryption");
    
    public static final String STYLE_CFG_CAPTION ="sts-out-security-caption";
    
    public static final String LBL_ADD_TS = I18nHelper.str("add.timestamp");
    
    public static final String LBL_SIGN = I18nHelper.str("sign.response");
    
    public static final String LBL_SIGN_ALIAS = I18nHelper.str("signing.alias");
    public static final String LBL_SEL_ALIAS = I18nHelper.str("select.alias");
    public static final String LBL_ALIAS_PWD = I18nHelper.str("alias.password");
    public static final String LBL_USE_KS_PWD = I18nHelper.str("use.keystore.password");
    
    public static final String LBL_ENC = I18nHelper.str("encrypt.response.soap.body");
    
    /**
     * Widgets whose values save copies into OutSecurityConfig.
     */
    private CheckBox chkSignRes;
    private TextField tfPwd; 
    private CheckBox chkUseKsPwd;
    private CheckBox chkEnc;
    
    /**
     * Holds the chosen signing alias; save reads the alias from this label, so the label is the
     * only place it is kept.
     */
    private Label lblSelSigAlias;
    
    /**
     * Holds either the chosen encryption alias or the USE_REQ_SIG_CERT marker, and save stores
     * whichever it shows as the encryption alias.
     */
    private Label lblSelEncAlias;
    
    /** Signature keystore */
    private UserKeyStore keyStore;
    
    /** Encryption truststore */
    private UserKeyStore trustStore;
    
    /** Use request signature certificate constant */
    private static final String USE_REQ_SIG_CERT = "useReqSigCert";
    
    private CheckBox cbEnableSec;
    private VerticalLayout vlTS;
    private VerticalLayout vlSig;
    private VerticalLayout vlEnc;
    
    
    public OutSecurityConfigTab()
    {
        // Widgets are built before the subscription, so an incoming event always finds its labels
        // already created.
        initUI();
        registerListeners();
    }
    
    private void registerListeners()
    {
        // Registers this tab so the @EventSubscriber methods below can receive the events fired by
        // the alias dialogs.
        ExamineApp.get().getEventRouter().addSubscriber(this);
    }
    
    public void initUI()
    {
        setSpacing(true);
        setMargin(true);
        
        setWidth("75%");
        
        setupEnableSecurity();
        setupTimeStamp();
        setupSignature();
        setupEncBody();
        
        // Runs after the setup methods, because toggleFields uses all three section layouts; the
        // sections start disabled to match the unticked master box.
        toggleFields(false);
    }
    
    /**
     * Enable/disable the entire out security configuration
     */
    private void setupEnableSecurity()
    {
        cbEnableSec = new CheckBox(LBL_ENABLE_SEC);
        cbEnableSec.setImmediate(true);
        cbEnableSec.addListener(new Property.ValueChangeListener() {
            public void valueChange(Property.ValueChangeEvent event)
            {
                // Boolean.TRUE.equals treats a null value as unticked.
                toggleFields(Boolean.TRUE.equals(cbEnableSec.getValue()));
            }
        });
        addComponent(cbEnableSec);
    }
    
    /**
     * Disables whole section layouts, so their child widgets follow without being handled one by
     * one; values entered are kept.
     */
    private void toggleFields(boolean isEnabled)
    {
        vlTS.setEnabled(isEnabled);
        vlSig.setEnabled(isEnabled);
        vlEnc.setEnabled(isEnabled);
    }
    
    /**
     * Setup time-stamp configuration
     */
    private void setupTimeStamp()
    {
        vlTS = new VerticalLayout();
        vlTS.setSpacing(true);
        vlTS.setMargin(true, false, false, false);
        
        Label lblCfgTS = new Label(LBL_CFG_TS);
        lblCfgTS.setStyleName(STYLE_CFG_CAPTION);
        vlTS.addComponent(lblCfgTS);
        
        chkTS = new CheckBox(LBL_ADD_TS);
        vlTS.addComponent(chkTS);
        
        addComponent(vlTS);
    }

    private void setupSignature()
    {
        vlSig = new VerticalLayout();
        vlSig.setSpacing(true);
        vlSig.setMargin(true, false, false, false);
        
        Label lblCfgSig = new Label(LBL_CFG_SIG);
        lblCfgSig.setStyleName(STYLE_CFG_CAPTION);
        vlSig.addComponent(lblCfgSig);
        
        chkSignRes = new CheckBox(LBL_SIGN);
        vlSig.addComponent(chkSignRes);
        
        HorizontalLayout hl = new HorizontalLayout();
        hl.setSpacing(true);
        
        hl.addComponent(new Label(LBL_SIGN_ALIAS));
        
        // Only opens the dialog; the chosen alias comes back later through
        // handleSignAliasSelected.
        LinkButton btnSelAlias = new LinkButton(LBL_SEL_ALIAS, new Button.ClickListener() {
            public void buttonClick(Button.ClickEvent event)
            {
                showSelectKeyStoreAliasDialog();
            }
        });
        hl.addComponent(btnSelAlias);
        
        lblSelSigAlias = new Label();
        hl.addComponent(lblSelSigAlias);
        
        vlSig.addComponent(hl);
        
        HorizontalLayout hlPwd = new HorizontalLayout();
        hlPwd.setSpacing(true);
        
        hlPwd.addComponent(new Label(LBL_ALIAS_PWD));
        
        tfPwd = new TextField();
        tfPwd.setWidth("120px");
        hlPwd.addComponent(tfPwd);
        
        chkUseKsPwd = new CheckBox(LBL_USE_KS_PWD);
        hlPwd.addComponent(chkUseKsPwd);
        
        vlSig.addComponent(hlPwd);
        
        addComponent(vlSig);
    }
    
    private void setupEncBody()
    {
        vlEnc = new VerticalLayout();
        vlEnc.setSpacing(true);
        vlEnc.setMargin(true, false, false, false);
        
        Label lblCfgEnc = new Label(LBL_CFG_ENC);
        lblCfgEnc.setStyleName(STYLE_CFG_CAPTION);
        vlEnc.addComponent(lblCfgEnc);
        
        HorizontalLayout hl = new HorizontalLayout();
        hl.setSpacing(true);
        
        chkEnc = new CheckBox(LBL_ENC);
        hl.addComponent(chkEnc);
        
        LinkButton btnSelAlias = new LinkButton(LBL_SEL_ALIAS, new Button.ClickListener() {
            public void buttonClick(Button.ClickEvent event)
            {
                showSelectEncAliasDialog();
            }
        });
        hl.addComponent(btnSelAlias);
        
        lblSelEncAlias = new Label();
        hl.addComponent(lblSelEncAlias);
        
        vlEnc.addComponent(hl);
        
        addComponent(vlEnc);
    }
    
    /**
     * User selected entry from keystore
     */
    @EventSubscriber(StsSigningAliasSelectedEvent.class)
    public void handleSignAliasSelected(StsSigningAliasSelectedEvent evt)
    {
        // A null event is ignored; otherwise the key store is replaced even if the event carries
        // no alias.
        if (null != evt) {
            String alias = evt.getAlias();
            keyStore = evt.getKeyStore();
            
            lblSelSigAlias.setValue(alias);
        }
    }
    
    /**
     * User selected entry from keystore
     */
    @EventSubscriber(EncryptionAliasSelectedEvent.class)
    public void handleEncAliasSelected(EncryptionAliasSelectedEvent evt)
    {
        if (null != evt) {
            String selAlias = evt.getAlias();
            trustStore = evt.getTrustStore();
            boolean useReqSigCert = evt.isUseReqSigCert();;
            // With the request certificate chosen the marker is shown instead of an alias, and
            // trustStore takes whatever the event carries, which is null from that path.
            if (useReqSigCert) {
                lblSelEncAlias.setValue(USE_REQ_SIG_CERT);
            } else {
                lblSelEncAlias.setValue(selAlias);
            }
        }
    }
    
    /**
     * Show keystore/trust store dialog if the user wishes to select keystore entries
     * for encryption
     */
    private void showSelectEncAliasDialog()
    {
        // The dialog is added as a child window of the main window; its result arrives through
        // handleEncAliasSelected, not here.
        SelectEncryptionAliasDialog dlg = new SelectEncryptionAliasDialog();
        ExamineApp.get().getMainWindow().addWindow(dlg);
    }
    
    private void showSelectKeyStoreAliasDialog()
    {
        StsSelectKeyStoreAliasDialog dlg = new StsSelectKeyStoreAliasDialog();
        ExamineApp.get().getMainWindow().addWindow(dlg);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void load(STSConfig config)
    {
        // A null config, or one without an outbound section, leaves the widgets as they are.
        if (null != config) {
            OutSecurityConfig outCfg = config.getOutSecurityConfig();
            
            if (null != outCfg) {
                chkTS.setValue(outCfg.isAddTimeStamp());
                chkSignRes.setValue(outCfg.isSignResponse());
                
                String signAlias = outCfg.getSigningAlias();
                lblSelSigAlias.setValue(signAlias);
                
                String signAliasPwd = outCfg.getSigningAliasPwd();
                tfPwd.setValue(signAliasPwd);
                
                chkUseKsPwd.setValue(outCfg.isUseKeyStorePwd());
                
                // Signature keystore used
                keyStore = outCfg.getKeyStore();
                
                chkEnc.setValue(outCfg.isEncResponse());
                
                lblSelEncAlias.setValue(outCfg.getEncryptionAlias());
                
                // Encryption truststore used
                trustStore = outCfg.getTrustStore();
                
                // Set last; when the value changes, its listener enables or disables the sections
                // to match the loaded state.
                cbEnableSec.setValue(outCfg.isEnabled());
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void save(STSConfig config) throws InvalidConfigurationException
    {
        // Validation runs first, so an invalid form throws before config is touched.
        validateFields();
        
        if (null != config) {
            OutSecurityConfig outCfg = config.getOutSecurityConfig();
            
            // Creates the outbound section when it is missing, so later loads find it.
            if (null == outCfg) {
                outCfg = new OutSecurityConfig();
                config.setOutSecurityConfig(outCfg);
            }
            
            // The enable flag treats null as false, while the other check boxes are cast directly
            // to Boolean.
            outCfg.setEnabled(Boolean.TRUE.equals(cbEnableSec.getValue()));
            outCfg.setAddTimeStamp((Boolean) chkTS.getValue());
            outCfg.setSignResponse((Boolean) chkSignRes.getValue());
            outCfg.setSigningAlias((String) lblSelSigAlias.getValue());
            outCfg.setSigningAliasPwd((String) tfPwd.getValue());
            outCfg.setUseKeyStorePwd((Boolean) chkUseKsPwd.getValue());
            
            // Signature keystore
            outCfg.setKeyStore(keyStore);
            
            outCfg.setEncResponse((Boolean) chkEnc.getValue());
            // Takes the label text, which may be the USE_REQ_SIG_CERT marker rather than a real
            // alias.
            outCfg.setEncryptionAlias(getEncryptionAlias());
            
            // Encryption truststore
            outCfg.setTrustStore(trustStore);
        }
    }
    
    private String getEncryptionAlias()
    {
        return (String) lblSelEncAlias.getValue();
    }
    
    /**
     * Rejects a signed response with no key store, and an encrypted response that has neither a
     * truststore nor an alias; for example, encryption with the request certificate has a null
     * truststore but the non-empty marker alias, so it passes.
     */
    private void validateFields() throws InvalidConfigurationException 
    {
        if (Boolean.TRUE.equals(chkSignRes.getValue()) && (null == keyStore)) {
            String i18nmsg = I18nHelper.str("sign.response.is.enabled.but.no.keystore.was.chosen");
            throw new InvalidConfigurationException(i18nmsg, this);
        }
        
        if (Boolean.TRUE.equals(chkEnc.getValue()) && (null == trustStore) && 
                StringUtils.isEmpty(getEncryptionAlias())) {
            String i18nMsg = I18nHelper.str("encrypt.response.is.enabled.but.no.truststore.was.chosen");
            throw new InvalidConfigurationException(i18nMsg, this);
        }
    }
}
