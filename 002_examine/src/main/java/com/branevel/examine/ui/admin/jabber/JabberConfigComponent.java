/*
 * Builds a Vaadin settings form for a Jabber/XMPP server: connection fields, a connect-on-startup
 * flag, and TLS options to pick a custom trust store and, for client authentication, a key store.
 * Checkbox listeners enable or disable the store selectors and drop the held store when the
 * default trust store is chosen or client authentication is turned off. The select dialogs fill
 * keyStore/trustStore and the disabled name fields. Loading and saving go through a
 * JabberConfigController built with this component, which reads values through the public getters
 * and writes the fields directly. Save and test both call validateInput first.
 */
package com.branevel.examine.ui.admin.jabber;

import static com.branevel.examine.domain.i18n.I18nHelper.str;

import com.branevel.examine.ExamineApp;
import com.branevel.examine.domain.security.keystore.KeyStoreInfo;
import com.branevel.examine.domain.security.keystore.UserKeyStore;
import com.branevel.examine.ui.common.events.DisplayInitialViewEvent;
import com.branevel.examine.ui.security.keystore.SelectKeyStoreDialog;
import com.branevel.examine.ui.security.keystore.SelectTrustStoreDialog;
import com.branevel.examine.ui.settings.ISettingsConfigurer;
import com.branevel.examine.ui.utils.LinkButton;
import com.branevel.examine.ui.utils.ResourceUtils;
import com.branevel.examine.ui.utils.dialogs.InputDialog;
import com.vaadin.data.Property;
import com.vaadin.data.Validator;
import com.vaadin.data.validator.IntegerValidator;
import com.vaadin.terminal.UserError;
import com.vaadin.ui.Alignment;
import com.vaadin.ui.Button;
import com.vaadin.ui.CheckBox;
import com.vaadin.ui.FormLayout;
import com.vaadin.ui.HorizontalLayout;
import com.vaadin.ui.Label;
import com.vaadin.ui.PasswordField;
import com.vaadin.ui.TextField;
import com.vaadin.ui.VerticalLayout;

import org.apache.commons.lang.StringUtils;

public class JabberConfigComponent extends VerticalLayout implements ISettingsConfigurer {

    public static final String LBL_TITLE = str("jabber.server.configuration");
    
    /**
     * Built in a field initializer, so it exists before the constructor runs initUI; the
     * controller only keeps the reference and touches the fields later, once they are built.
     */
    JabberConfigController controller = new JabberConfigController(this);

    Button btnSave;
    TextField tfHost;
    TextField tfPort;
    TextField tfUser;
    PasswordField tfPwd;
    CheckBox cbConnect;
    /**
     * Null means no client key store is chosen.
     */
    UserKeyStore keyStore;
    /**
     * Null means the default trust store is used; load checks cbUseDefTS exactly when the stored
     * trust store is null.
     */
    UserKeyStore trustStore;
    
    public static final String LBL_CONNECT_ON_STARTUP = str("connect.on.server.startup");
    public static final String LBL_HOST = str("host");
    public static final String LBL_PORT = str("port");
    public static final String LBL_USER = str("username");
    public static final String LBL_PWD = str("password");
    public static final String LBL_TEST = str("test");
    public static final String LBL_TLS_ENABLED = str("tls.ssl.enabled");
    public static final String LBL_USE_DEF_TS = str("use.default.truststore");
    public static final String LBL_SEL_TS = str("selected.truststore");
    public static final String LBL_ENABLE_CLIENT_AUTH = str("enable.client.authentication");
    public static final String LBL_SEL_KS = str("selected.keystore");
    public static final String LBL_CONFIG = str("configure");
    
    public static final String LBL_SAVE = str("save");
    public static final String LBL_CLOSE = str("close");

    public static final String ICON_SAVE = "/icons/save.gif";

    CheckBox cbTlsEnabled;
    CheckBox cbUseDefTS;
    VerticalLayout vlTrustStoreConfig;
    VerticalLayout vlClientAuthConfig;
    CheckBox cbClientAuth;
    HorizontalLayout hlSelKs;
    HorizontalLayout hlSelTS;
    TextField tfSelTs;
    TextField tfSelKS;
    
    public JabberConfigComponent() {
        initUI();
    }

    private void initUI() {
        setSpacing(true);
        setMargin(true);
        // The add calls below set the on-screen order: header, startup flag, connection form, TLS
        // options, test button.
        addHeader();
        cbConnect = new CheckBox(LBL_CONNECT_ON_STARTUP);
        addComponent(cbConnect);
        addConfigFields();
        addSSLOptions();
        addTestButton();
    }

    private void addSSLOptions() {
        cbTlsEnabled = new CheckBox(LBL_TLS_ENABLED, true);
        cbTlsEnabled.setImmediate(true);
        // The listener uses layouts that the two calls below create. It only fires on later value
        // changes, so those layouts exist by then. TLS starts checked and both layouts start
        // enabled, so the initial state already matches.
        cbTlsEnabled.addListener(new Property.ValueChangeListener() {

            @Override
            public void valueChange(Property.ValueChangeEvent event) {
                boolean isTlsEnabled = cbTlsEnabled.getValue().equals(Boolean.TRUE);
                vlClientAuthConfig.setEnabled(isTlsEnabled);
                vlTrustStoreConfig.setEnabled(isTlsEnabled);
            }
        });
        addComponent(cbTlsEnabled);
        
        addTrustStoreConfig();
        addClientAuthConfig();
    }

    private void addClientAuthConfig() {
        vlClientAuthConfig = new VerticalLayout();
        vlClientAuthConfig.setSpacing(true);
        vlClientAuthConfig.setMargin(true);
        
        cbClientAuth = new CheckBox(LBL_ENABLE_CLIENT_AUTH, false);
        cbClientAuth.setImmediate(true);
        cbClientAuth.addListener(new Property.ValueChangeListener() {

            @Override
            public void valueChange(Property.ValueChangeEvent event) {
                boolean isClientAuthEnabled = cbClientAuth.getValue().equals(Boolean.TRUE);
                hlSelKs.setEnabled(isClientAuthEnabled);
                // Turning client authentication off discards the chosen key store, so getKeyStore
                // returns null and save writes none. Turning it on only enables the selector; a
                // store must still be picked through the configure link.
                if (!isClientAuthEnabled) {
                    keyStore = null;
                    tfSelKS.setValue("");
                }
            }
        });
        vlClientAuthConfig.addComponent(cbClientAuth);
        
        hlSelKs = new HorizontalLayout();
        hlSelKs.setSpacing(true);
        // Starts disabled to match cbClientAuth, which starts unchecked.
        hlSelKs.setEnabled(false);
        hlSelKs.addComponent(new Label(LBL_SEL_KS));
        tfSelKS = new TextField();
        tfSelKS.setWidth("120px");
        tfSelKS.setEnabled(false);
        hlSelKs.addComponent(tfSelKS);
        
        LinkButton btnCfg = new LinkButton(LBL_CONFIG, new Button.ClickListener() {

            @Override
            public void buttonClick(Button.ClickEvent event) {
                showKeyStoreDialog();
            }
        });
        hlSelKs.addComponent(btnCfg);
        vlClientAuthConfig.addComponent(hlSelKs);
        
        addComponent(vlClientAuthConfig);
    }    
    
    private void addTrustStoreConfig() {
        vlTrustStoreConfig = new VerticalLayout();
        vlTrustStoreConfig.setSpacing(true);
        vlTrustStoreConfig.setMargin(true);
        
        cbUseDefTS = new CheckBox(LBL_USE_DEF_TS, true);
        cbUseDefTS.setImmediate(true);
        cbUseDefTS.addListener(new Property.ValueChangeListener() {

            @Override
            public void valueChange(Property.ValueChangeEvent event) {
                boolean isUseDefTS = cbUseDefTS.getValue().equals(Boolean.TRUE);
                // Choosing the default discards any custom trust store, so getTrustStore returns
                // null and the saved config carries none.
                if (isUseDefTS) {
                    hlSelTS.setEnabled(false);
                    trustStore = null;
                    tfSelTs.setValue("");
                } else {
                    hlSelTS.setEnabled(true);
                }
            }
        });
        vlTrustStoreConfig.addComponent(cbUseDefTS);
        
        hlSelTS = new HorizontalLayout();
        hlSelTS.setSpacing(true);
        // Starts disabled because cbUseDefTS starts checked.
        hlSelTS.setEnabled(false);
        hlSelTS.addComponent(new Label(LBL_SEL_TS));
        tfSelTs = new TextField();
        tfSelTs.setWidth("120px");
        tfSelTs.setEnabled(false);
        hlSelTS.addComponent(tfSelTs);
        
        LinkButton btnCfg = new LinkButton(LBL_CONFIG, new Button.ClickListener() {

            @Override
            public void buttonClick(Button.ClickEvent event) {
                showTrustStoreDialog();
            }
        });
        hlSelTS.addComponent(btnCfg);
        vlTrustStoreConfig.addComponent(hlSelTS);
        
        addComponent(vlTrustStoreConfig);
    }
    
    private void addTestButton() {
        Button btnTest = new Button(LBL_TEST, new Button.ClickListener() {
            @Override
            public void buttonClick(Button.ClickEvent event) {
                sendTestIM();
            }
        });
        btnTest.setWidth("75px");
        addComponent(btnTest);
    }
    
    private void sendTestIM() {
        // If validation fails, the failing field keeps its error and focus, and no dialog opens.
        if (validateInput()) {
            InputDialog dlg = new InputDialog(str("message.recipient")) {

                @Override
                protected void handleOk() {
                    String toAddr = getValue();
                    if (StringUtils.isEmpty(toAddr)) {
                        getTextField().setComponentError(new UserError(str("address.must.be.specified")));
                        return;
                    } else {
                        getTextField().setComponentError(null);
                    }
                    controller.sendTestMessage(toAddr);
                    close();
                }
            };
            dlg.setDescription(str("enter.the.im.address.of.the.recipient"));
            dlg.getTextField().focus();
            ExamineApp.get().getMainWindow().addWindow(dlg);
        }
    }
    
    private void showKeyStoreDialog() {
        SelectKeyStoreDialog dlg = new SelectKeyStoreDialog() {
            @Override
            protected void fireKeyStoreSelectedEvent(KeyStoreInfo ksInfo) {
                // The holder field keeps the store object, and the disabled text field only shows
                // its name.
                keyStore = ksInfo.getUserKeyStore();
                tfSelKS.setValue(ksInfo.getKeystoreName());
            }
            
            @Override
            protected void canceled() {
                // Cancelling unchecks client authentication. Its listener then clears keyStore and
                // the name field, so a store chosen earlier is dropped as well.
                super.canceled();
                cbClientAuth.setValue(false);
            }
        };
        ExamineApp.get().getMainWindow().addWindow(dlg);
    }
    
    private void showTrustStoreDialog() {
        SelectTrustStoreDialog dlg = new SelectTrustStoreDialog() {
            @Override
            protected void fireKeyStoreSelectedEvent(KeyStoreInfo ksInfo) {
                trustStore = ksInfo.getUserKeyStore();
                tfSelTs.setValue(ksInfo.getKeystoreName());
            }
            
            @Override
            protected void canceled() {
                // Cancelling reverts to the default trust store. Its listener clears trustStore
                // and the name field.
                super.canceled();
                cbUseDefTS.setValue(true);
            }
        };
        ExamineApp.get().getMainWindow().addWindow(dlg);
    }

    private void addConfigFields() {
        FormLayout fl = new FormLayout();
        fl.setHeight("175px");
        fl.setSpacing(true);

        tfHost = new TextField(LBL_HOST);
        tfHost.setWidth("250px");
        // Required fields count as invalid when empty, which validateInput relies on through
        // isValid.
        tfHost.setRequired(true);
        fl.addComponent(tfHost);

        tfPort = new TextField(LBL_PORT);
        // Only checks that a non-empty value parses as an int. An empty port is allowed and
        // handled in validateInput.
        tfPort.addValidator(new IntegerValidator(
                str("port.number.can.be.empty.must.be.an.integer.value")));
        fl.addComponent(tfPort);

        tfUser = new TextField(LBL_USER);
        tfUser.setRequired(true);
        fl.addComponent(tfUser);

        tfPwd = new PasswordField(LBL_PWD);
        fl.addComponent(tfPwd);
        
        addComponent(fl);
    }

    private void addHeader() {
        HorizontalLayout hl = new HorizontalLayout();
        hl.setSpacing(true);
        hl.setWidth("85%");
        
        Label lbl = new Label(LBL_TITLE);
        lbl.addStyleName("header-caption");
        lbl.setWidth("100%");
        hl.addComponent(lbl);
        // The title takes all spare width, which pushes the save and close buttons to the right.
        hl.setExpandRatio(lbl, 1.0f);
        
        addSaveResetButton(hl);
        
        addComponent(hl);
    }

    private void addSaveResetButton(HorizontalLayout hlBtns) {
        hlBtns.setSpacing(true);
        btnSave = new Button(LBL_SAVE, new Button.ClickListener() {
            @Override
            public void buttonClick(Button.ClickEvent event) {
                saveSettings();
            }
        });
        btnSave.setWidth("100px");
        btnSave.setIcon(ResourceUtils.getIcon(ICON_SAVE));
        hlBtns.addComponent(btnSave);
        LinkButton btnClose = new LinkButton(LBL_CLOSE, new Button.ClickListener() {

            @Override
            public void buttonClick(Button.ClickEvent event) {
                // Returns to the initial view without saving, so unsaved edits are not written.
                ExamineApp.get().getEventRouter().fire(
                        new DisplayInitialViewEvent());
            }
        });
        hlBtns.addComponent(btnClose);
        hlBtns.setComponentAlignment(btnClose, Alignment.MIDDLE_CENTER);
    }

    @Override
    public void loadSettings() {
        controller.load();
    }

    @Override
    public void saveSettings() {
        if (validateInput()) {
            controller.save();
        }
    }

    /**
     * Checks host, then user, then port, and stops at the first failure after setting an error and
     * focusing that field. Fields checked before it have their errors cleared. Fields after it
     * keep any old error. Port example: "" clears the error and passes, "5222" passes validate(),
     * "52a" makes validate() throw, so the method returns false.
     */
    private boolean validateInput() {
        if (!tfHost.isValid()) {
            tfHost.setComponentError(new UserError(str("host.name.is.required")));
            tfHost.focus();
            return false;
        } else {
            tfHost.setComponentError(null);
        }
        if (!tfUser.isValid()) {
            tfUser.setComponentError(new UserError(str("username.is.required")));
            tfUser.focus();
            return false;
        } else {
            tfUser.setComponentError(null);
        }
        String portVal = (String)tfPort.getValue();
        if (StringUtils.isNotEmpty(portVal)) {
            try {
                tfPort.validate();
            } catch (Validator.InvalidValueException e) {
                tfPort.focus();
                return false;
            }
        } else {
            tfPort.setComponentError(null);
        }
        return true;
    }

    public UserKeyStore getKeyStore() {
        return keyStore;
    }

    /**
     * A null store leaves the shown name unchanged. load pairs this with cbClientAuth, whose
     * listener clears the name when it turns off. The name shown here is the file name, while the
     * dialog shows the keystore name.
     */
    public void setKeyStore(UserKeyStore keyStore) {
        this.keyStore = keyStore;
        if (keyStore != null) {
            tfSelKS.setValue(keyStore.getKeyStoreFileName());
        }
    }

    public UserKeyStore getTrustStore() {
        return trustStore;
    }

    public void setTrustStore(UserKeyStore trustStore) {
        this.trustStore = trustStore;
        if (trustStore != null) {
            tfSelTs.setValue(trustStore.getKeyStoreFileName());
        }
    }

    
    /**
     * An empty field gives -1, and load uses the same value to mean no port. A non-integer text
     * makes parseInt throw NumberFormatException, so callers run validateInput first, as save and
     * the test do. Example: "5222" gives 5222.
     */
    public int getPort() {
        int port = -1;
        String portVal = (String)tfPort.getValue();
        if (StringUtils.isNotEmpty(portVal)) {
            port = Integer.parseInt(portVal);
        }
        return port;
    }

    public String getHost() {
        return (String) tfHost.getValue();
    }

    public String getUsername() {
        return (String) tfUser.getValue();
    }

    public String getPassword() {
        return (String) tfPwd.getValue();
    }

    public boolean isTLSEnabled() {
        return cbTlsEnabled.getValue().equals(Boolean.TRUE);
    }

    public boolean isConnectOnStartup() {
        // Written as Boolean.TRUE.equals, so a null value reads as false.
        return Boolean.TRUE.equals(cbConnect.getValue());
    }
}
