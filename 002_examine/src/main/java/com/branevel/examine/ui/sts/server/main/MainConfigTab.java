/*
 * Edits the main settings of a security token service in a Vaadin layout: whether its endpoint is
 * active, its name, the token lifetime, the keystore and signing alias, and the service providers
 * held in a nested ServiceProvidersComponent. load copies an STSConfig into the controls. save
 * validates them and writes them back, building a PicketLink STSType with a keystore-based key
 * provider and one SAML 2.0 token provider. The keystore is picked in a dialog whose result
 * arrives through handleSelectKeyAlias, and the picked KeyStoreInfo is kept in a field that save
 * requires. The status row under the form stays hidden until updateSTSEndpointStatus first runs.
 */
package com.branevel.examine.ui.sts.server.main;

import com.branevel.examine.ExamineApp;
import com.branevel.examine.config.ConfigUtil;
import com.branevel.examine.domain.i18n.I18nHelper;
import com.branevel.examine.domain.security.keystore.KeyStoreInfo;
import com.branevel.examine.domain.security.keystore.KeyStoreManager;
import com.branevel.examine.domain.soap.security.sts.STSConfig;
import com.branevel.examine.ui.common.InvalidConfigurationException;
import com.branevel.examine.ui.projects.soap.scenario.security.asserts.events.KeyAliasSelectedEvent;
import com.branevel.examine.ui.security.keystore.SelectKeystoreAliasDialog;
import com.branevel.examine.ui.sts.server.ISTSConfigurer;
import com.branevel.examine.ui.utils.dialogs.ConfirmDialog;
import com.vaadin.data.Validator;
import com.vaadin.terminal.ExternalResource;
import com.vaadin.ui.Alignment;
import com.vaadin.ui.Button;
import com.vaadin.ui.CheckBox;
import com.vaadin.ui.FormLayout;
import com.vaadin.ui.HorizontalLayout;
import com.vaadin.ui.Label;
import com.vaadin.ui.Link;
import com.vaadin.ui.TextField;
import com.vaadin.ui.VerticalLayout;

import java.io.File;
import java.net.URI;
import java.net.URISyntaxException;
import java.text.MessageFormat;
import java.util.List;

import javax.ws.rs.core.UriBuilder;

import org.apache.commons.lang.StringUtils;
import org.picketlink.identity.federation.core.config.AuthPropertyType;
import org.picketlink.identity.federation.core.config.KeyProviderType;
import org.picketlink.identity.federation.core.config.STSType;
import org.picketlink.identity.federation.core.config.ServiceProviderType;
import org.picketlink.identity.federation.core.config.ServiceProvidersType;
import org.picketlink.identity.federation.core.config.TokenProviderType;
import org.picketlink.identity.federation.core.config.TokenProvidersType;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This panel will contain controls to activate/deactivate a STS endpoint, as well as
 * to select the keystore that contains the signing keys for assertions.
 */
@SuppressWarnings("serial")
public class MainConfigTab extends VerticalLayout implements ISTSConfigurer {

    private static final String LBL_ACTIVATE_EP = I18nHelper.str("activate.endpoint");
    private static final String LBL_STS_NAME = I18nHelper.str("sts.name");
    private static final String LBL_TTL = I18nHelper.str("token.time.to.live.secs");
    private static final String LBL_KEYSTORE_NAME = I18nHelper.str("keystore1");
    private static final String LBL_SIGN_ALIAS = I18nHelper.str("signing.alias");
    private static final String BUTTON_SELECT = I18nHelper.str("select.keystore.and.signing.alias");

    public static final String STS_ENDPOINT_ENABLED = I18nHelper.str("sts.endpoint.published.successfully.at");
    public static final String STS_ENDPOINT_DISABLED = I18nHelper.str("sts.endpoint.disabled");

    public static final String STYLE_LBL_STS_EP_STATUS = "lbl-sts-config-endpoint-status";

    public static final String VIEW_WSDL = I18nHelper.str("view.wsdl");

    /**
     * The keystore picked in the dialog or looked up by name on load. save refuses to run while it
     * is null, and buildStsType reads its name and password.
     */
    private KeyStoreInfo keyStore;
    private TextField tfStsName;
    private TextField tfTTL;
    private CheckBox cbActivateEP;
    private ServiceProvidersComponent provComp;

    public static final Logger logger = LoggerFactory.getLogger(MainConfigTab.class);

    private Label lblStsEPStatus;

    private static final String MSG_MISSING_KS = I18nHelper.str("please.configure.a.keystore.and.signing.alias.for.the.sts");

    //UI
    TextField tfSelAlias;
    /**
     * Both keystore fields are disabled, so their text comes only from the alias dialog or from
     * load, and save reads that text back as the stored names.
     */
    TextField tfSelKs;
    HorizontalLayout hlEpStatus;
    private Link lnkWsdl;

    public MainConfigTab() {
        initUI();
    }

    /**
     * The order of these calls sets the top-to-bottom order of the controls in this vertical
     * layout.
     */
    private void initUI() {
        setSpacing(true);
        setMargin(true);
        addActivateCheckBox();
        addStsNameTtlRow();
        addKeyStores();
        addServiceProvidersComponent();
        addSTSEndpointStatusLabel();
    }

    private void addServiceProvidersComponent() {
        provComp = new ServiceProvidersComponent();
        addComponent(provComp);
    }

    private void addActivateCheckBox() {
        cbActivateEP = new CheckBox(LBL_ACTIVATE_EP);
        addComponent(cbActivateEP);
    }

    private void addStsNameTtlRow() {
        HorizontalLayout hl = new HorizontalLayout();
        hl.setSpacing(true);

        Label stsNameLabel = new Label(LBL_STS_NAME);
        hl.addComponent(stsNameLabel);

        tfStsName = new TextField();
        tfStsName.setWidth("200px");
        tfStsName.setRequired(true);
        tfStsName.setRequiredError(I18nHelper.str("sts.name.must.be.specified"));
        hl.addComponent(tfStsName);

        Label ttlLabel = new Label(LBL_TTL);
        hl.addComponent(ttlLabel);

        // This field has no validator; getTTL replaces text that does not parse as an integer with
        // a default.
        tfTTL = new TextField();
        tfTTL.setWidth("75px");
        hl.addComponent(tfTTL);

        addComponent(hl);
    }

    private void addKeyStores() {
        Button btnSelectAlias = new Button(BUTTON_SELECT);
        btnSelectAlias.addListener(new Button.ClickListener() {

            @Override
            public void buttonClick(Button.ClickEvent event) {
                showKeyStoreAliasDialog();
            }
        });
        addComponent(btnSelectAlias);

        FormLayout fl = new FormLayout();
        fl.setSpacing(true);
        fl.setMargin(true, false, false, false);

        tfSelAlias = new TextField(LBL_SIGN_ALIAS);
        tfSelAlias.setWidth("125px");
        tfSelAlias.setEnabled(false);
        fl.addComponent(tfSelAlias);

        tfSelKs = new TextField(LBL_KEYSTORE_NAME);
        tfSelKs.setWidth("125px");
        tfSelKs.setEnabled(false);
        fl.addComponent(tfSelKs);

        addComponent(fl);
    }

    /**
     * The dialog hands its selection to handleSelectKeyAlias only, not to the application's event
     * bus, where the alias dialogs of other tools fire theirs.
     */
    private void showKeyStoreAliasDialog() {
        SelectKeystoreAliasDialog dlg = new SelectKeystoreAliasDialog() {
            @Override
            protected void doFireEvent(KeyAliasSelectedEvent evt) {
                handleSelectKeyAlias(evt);
            }
        };
        ExamineApp.get().getMainWindow().addWindow(dlg);
    }

    private void addSTSEndpointStatusLabel() {
        hlEpStatus = new HorizontalLayout();
        // Hidden until updateSTSEndpointStatus first runs, which makes it visible for good,
        // whether the endpoint is active or not.
        hlEpStatus.setVisible(false);
        hlEpStatus.setSpacing(true);

        lblStsEPStatus = new Label();
        lblStsEPStatus.setStyleName(STYLE_LBL_STS_EP_STATUS);
        hlEpStatus.addComponent(lblStsEPStatus);

        // Created with no resource; updateSTSEndpointStatus sets its target and enables or
        // disables it.
        lnkWsdl = new Link(VIEW_WSDL, null);
        lnkWsdl.setTargetName("_blank");
        hlEpStatus.addComponent(lnkWsdl);

        hlEpStatus.setComponentAlignment(lblStsEPStatus, Alignment.BOTTOM_LEFT);
        hlEpStatus.setComponentAlignment(lnkWsdl, Alignment.MIDDLE_RIGHT);

        addComponent(hlEpStatus);
    }

    /**
     * Applies a keystore and alias chosen in the dialog. A first selection, or one from the
     * keystore already in use, is applied at once. A different keystore is applied only from the
     * confirm button's listener, which also refills the trust store alias column, so until the
     * user confirms, the earlier keystore and fields stay as they were.
     */
    public void handleSelectKeyAlias(final KeyAliasSelectedEvent evt) {
        final KeyStoreInfo ksInfo = evt.getKsInfo();
        final String alias = evt.getAlias();

        //If this is a new keystore, ask the user to reset the trust store aliases.
        if (keyStore != null && !keyStore.getKeystoreName().equals(ksInfo.getKeystoreName())) {
            final ConfirmDialog dlg = new ConfirmDialog(I18nHelper.str("reset.truststore.alias"));
            dlg.addConfirmButtonListener(new Button.ClickListener() {

                @Override
                public void buttonClick(Button.ClickEvent event) {
                    provComp.setTrustStoreAliasColumnValues(ksInfo);
                    updateSelectedKeystore(ksInfo, alias);
                    dlg.closeDialog();
                }
            });
            dlg.setModal(true);
            ExamineApp.get().getMainWindow().addWindow(dlg);
        } else {
            updateSelectedKeystore(ksInfo, alias);
        }
    }

    private void updateSelectedKeystore(KeyStoreInfo ksInfo, String alias) {
        this.keyStore = ksInfo;
        tfSelAlias.setValue(alias);
        tfSelKs.setValue(keyStore.getKeystoreName());
        // Refills the trust store alias choices of the provider rows from the keystore just
        // chosen.
        provComp.setTrustStoreAliasColumnValues(ksInfo);
    }

    @Override
    public void load(STSConfig config) {
        // A null config leaves every control as it was.
        if (config != null) {

            boolean isEpActive = config.isEndpointActive();
            cbActivateEP.setValue(isEpActive);
            updateSTSEndpointStatus(isEpActive, config.getSTSEndpoint());

            String stsName = config.getStsName();
            tfStsName.setValue(stsName != null ? stsName : "");

            int ttl = config.getTokenTTL();
            // The TTL is shown as plain digits, so 3600 becomes "3600".
            tfTTL.setValue(ttl + "");

            String ksName = config.getKeyStoreName();
            // An empty keystore name leaves the earlier keyStore field and text in place, so a
            // config without one does not clear a keystore chosen before.
            if (StringUtils.isNotEmpty(ksName)) {
                keyStore = getKeyStore(ksName);
                tfSelKs.setValue(ksName);
            }

            String signAlias = config.getSignAlias();
            // The alias is set even when no keystore name was stored, unlike the keystore field
            // above.
            tfSelAlias.setValue(signAlias);

            boolean isEncToken = config.isEncToken();
            provComp.setEncryptToken(isEncToken);

            //Initialize providers. Clearing first keeps rows of an earlier load out of a config
            // without providers.
            provComp.populateTable(keyStore, null);
            // Providers are read from the nested STSType. A missing level, either no STSType or no
            // ServiceProvidersType, leaves the table as the call above left it.
            STSType stsType = config.getStsType();
            if (stsType != null) {
                ServiceProvidersType providersType = stsType.getServiceProviders();
                if (providersType != null) {
                    List<ServiceProviderType> providers = providersType.getServiceProvider();
                    provComp.populateTable(keyStore, providers);
                }
            }
        }
    }

    @Override
    public void save(STSConfig config)
            throws InvalidConfigurationException {
        // Validation runs before any write, so an invalid form throws and leaves config untouched.
        validateFields();
        if (config != null) {
            // Each save sets the user name from ExamineApp.currentUser().
            config.setUserName(ExamineApp.currentUser());
            config.setEndpointActive((Boolean) cbActivateEP.getValue());
            config.setStsName(getSTSName());
            config.setEncToken(isEncToken());
            config.setKeyStoreName(getSelectedKeyStore());
            config.setSignAlias(getSelectedSignAlias());
            config.setTokenTTL(getTTL());
            config.setStsType(buildStsType());
        }
    }

    /**
     * Fails with the text field's required error when the STS name is empty, and with
     * MSG_MISSING_KS when no keystore is selected. buildStsType dereferences keyStore, so the
     * second check also keeps it from running on null.
     */
    private void validateFields()
            throws InvalidConfigurationException {
        try {
            tfStsName.validate();
        } catch (Validator.InvalidValueException e) {
            throw new InvalidConfigurationException(e.getMessage(), this);
        }
        if (keyStore == null) {
            throw new InvalidConfigurationException(MSG_MISSING_KS, this);
        }
    }

    /**
     * Returns the TTL field in seconds, or 3600 (60 * 60) when the text is not an integer: "900"
     * gives 900, while "", "15m" or "1.5" give 3600.
     */
    private Integer getTTL() {
        Integer ttl = 60 * 60;
        try {
            return Integer.parseInt((String) tfTTL.getValue());
        } catch (NumberFormatException e) {
            // Fall back to the default TTL.
        }
        return ttl;
    }

    private String getSelectedSignAlias() {
        return (String) tfSelAlias.getValue();
    }

    private String getSelectedKeyStore() {
        return (String) tfSelKs.getValue();
    }

    private Boolean isEncToken() {
        return provComp.isEncToken();
    }

    private String getSTSName() {
        return (String) tfStsName.getValue();
    }

    /**
     * Builds the PicketLink STS configuration from the current controls. Tokens are always signed,
     * are encrypted only when the providers component says so, and expire after getTTL() seconds.
     */
    private STSType buildStsType() {
        STSType type = new STSType();
        type.setSTSName(getSTSName());
        type.setEncryptToken(isEncToken());
        type.setSignToken(true);
        type.setTokenTimeout(getTTL());

        //KeyProvider
        KeyProviderType keyType = new KeyProviderType();

        keyType.setSigningAlias(getSelectedSignAlias());
        keyType.setClassName("org.picketlink.identity.federation.core.impl.KeyStoreKeyManager");

        // The key provider is configured through named auth properties, and the four added below
        // go into this list in order.
        List<AuthPropertyType> authProps = keyType.getAuth();

        //Key store url.
        AuthPropertyType keyStoreUrlProp = new AuthPropertyType();
        keyStoreUrlProp.setKey("KeyStoreURL");

        KeyStoreManager ksMgr = ConfigUtil.get().getBean(KeyStoreManager.class);
        File ksFile = ksMgr.getKeyStoreFile(ExamineApp.get().getCurrentUser(), keyStore.getKeystoreName());
        // When the keystore file is missing, the KeyStoreURL property is still added, but without
        // a value.
        if (ksFile != null && ksFile.exists()) {
            logger.debug(I18nHelper.str("setting.keystoreurl.value.to.0", ksFile.getAbsolutePath()));
            keyStoreUrlProp.setValue(ksFile.getAbsolutePath());
        }
        authProps.add(keyStoreUrlProp);

        //Key store pass
        AuthPropertyType keyStorePassProp = new AuthPropertyType();
        keyStorePassProp.setKey("KeyStorePass");
        // The same keystore password is supplied as KeyStorePass and as SigningKeyPass, so one
        // password serves both the store and the signing key.
        String pwd = keyStore.getUserKeyStore().getPassword();
        keyStorePassProp.setValue(pwd);
        authProps.add(keyStorePassProp);

        //Signing key pass
        AuthPropertyType signingKeyPassProp = new AuthPropertyType();
        signingKeyPassProp.setKey("SigningKeyPass");
        signingKeyPassProp.setValue(pwd);
        authProps.add(signingKeyPassProp);

        //Signing key alias
        AuthPropertyType signingKeyAliasProp = new AuthPropertyType();
        signingKeyAliasProp.setKey("SigningKeyAlias");
        signingKeyAliasProp.setValue(getSelectedSignAlias());
        authProps.add(signingKeyAliasProp);

        type.setKeyProvider(keyType);

        // The token providers are fixed; only the service providers come from the table.
        type.setTokenProviders(buildTokenProvidersType());

        type.setServiceProviders(provComp.getProvidersType());

        return type;
    }

    /**
     * Declares a single SAML 2.0 token provider whose tokens are Assertion elements in the SAML
     * 2.0 assertion namespace.
     */
    private TokenProvidersType buildTokenProvidersType() {
        TokenProvidersType provsType = new TokenProvidersType();
        TokenProviderType type = new TokenProviderType();
        type.setTokenType("http://docs.oasis-open.org/wss/oasis-wss-saml-token-profile-1.1#SAMLV2.0");
        type.setTokenElement("Assertion");
        type.setTokenElementNS("urn:oasis:names:tc:SAML:2.0:assertion");
        type.setProviderClass("org.picketlink.identity.federation.core.wstrust.plugins.saml.SAML20TokenProvider");
        provsType.getTokenProvider().add(type);
        return provsType;
    }

    /**
     * Looks up the named keystore of the current user. load uses it because the config stores only
     * the keystore's name.
     */
    private KeyStoreInfo getKeyStore(String ksName) {
        KeyStoreManager ksMgr = ConfigUtil.get().getBean(KeyStoreManager.class);
        return ksMgr.getKeyStoreInfo(ExamineApp.currentUser(), ksName);
    }

    public void updateSTSEndpointStatus(boolean epActive, String endpoint) {
        hlEpStatus.setVisible(true);
        if (epActive && StringUtils.isNotEmpty(endpoint)) {
            try {
                URI serverUri = ExamineApp.get().getURL().toURI();

                String host = serverUri.getHost();
                String scheme = serverUri.getScheme();
                int port = serverUri.getPort();

                URI servicesUri = new URI(scheme, null, host, port, "/services", null, null);
                endpoint = UriBuilder.fromUri(servicesUri).path(endpoint).build().toString();
                String msg = MessageFormat.format("{0} {1}", STS_ENDPOINT_ENABLED, endpoint);

                lblStsEPStatus.setValue(msg);

                String wsdlEp = endpoint + "?wsdl";
                lnkWsdl.setEnabled(true);
                lnkWsdl.setResource(new ExternalResource(wsdlEp));
            } catch (URISyntaxException e) {
                ExamineApp.get().showWarning(I18nHelper.str("error.building.sts.endpoint.url.0", e.getMessage()));
            }
        } else {
            lblStsEPStatus.setValue(STS_ENDPOINT_DISABLED);
            lnkWsdl.setEnabled(false);
        }
    }
}
