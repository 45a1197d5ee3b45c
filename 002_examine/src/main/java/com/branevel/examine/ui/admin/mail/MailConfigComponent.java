/*
 * Builds an admin form for mail server settings (host, port, sender address, credentials, two
 * timeouts and SSL/TLS trust options) with Save, Close and Test actions. The form exposes its
 * values through typed getters and setters, and hands loading, saving and test sending to a
 * MailConfigController created with this component. The chosen truststore is kept in the
 * trustStore field together with its file name in a text field. That pair is set through
 * setTrustStore or a KeyStoreSelectedEvent, and cleared when "trust server certificate" is
 * checked. The SSL checkbox enables the whole truststore block, and the trust-server checkbox
 * disables the truststore selector row.
 */
package com.branevel.examine.ui.admin.mail;

import com.branevel.examine.ExamineApp;
import com.branevel.examine.domain.events.EventSubscriber;
import com.branevel.examine.domain.i18n.I18nHelper;
import com.branevel.examine.domain.messaging.mail.MailServerConfig;
import com.branevel.examine.domain.security.keystore.UserKeyStore;
import com.branevel.examine.ui.common.events.DisplayInitialViewEvent;
import com.branevel.examine.ui.security.keystore.SelectTrustStoreDialog;
import com.branevel.examine.ui.security.keystore.events.KeyStoreSelectedEvent;
import com.branevel.examine.ui.settings.ISettingsConfigurer;
import com.branevel.examine.ui.utils.LinkButton;
import com.branevel.examine.ui.utils.ResourceUtils;
import com.vaadin.data.Property;
import com.vaadin.data.Property.ValueChangeEvent;
import com.vaadin.ui.Alignment;
import com.vaadin.ui.Button;
import com.vaadin.ui.Button.ClickEvent;
import com.vaadin.ui.Button.ClickListener;
import com.vaadin.ui.CheckBox;
import com.vaadin.ui.FormLayout;
import com.vaadin.ui.HorizontalLayout;
import com.vaadin.ui.Label;
import com.vaadin.ui.PasswordField;
import com.vaadin.ui.TextField;
import com.vaadin.ui.VerticalLayout;

public class MailConfigComponent extends VerticalLayout implements ISettingsConfigurer {

    public static final String LBL_HOST = I18nHelper.str("host");
    public static final String LBL_PORT = I18nHelper.str("port");
    public static final String LBL_USER = I18nHelper.str("username");
    public static final String LBL_PWD = I18nHelper.str("password");
    public static final String LBL_FROM = I18nHelper.str("from");
    public static final String LBL_USE_SSL = I18nHelper.str("use.ssl.tls");
    public static final String LBL_TRUSTSTORE = I18nHelper.str("truststore");
    public static final String LBL_TRUST_SERVER = I18nHelper.str("trust.server.certificate");
    public static final String LBL_SELECT_TS = I18nHelper.str("select.truststore");
    public static final String LBL_CHECK_SERVER_ID = I18nHelper.str("check.server.identity");
    public static final String LBL_CONN_TIMEOUT = I18nHelper.str("connection.timeout");
    public static final String LBL_READ_TIMEOUT = I18nHelper.str("read.timeout");
    public static final String LBL_TEST = I18nHelper.str("test");
    public static final String ICON_CERT = "/icons/certificate.gif";
    public static final String LBL_EMAIL_CFG = I18nHelper.str("email.server.configuration");

    TextField tfHost;
    TextField tfPort;
    TextField tfUser;
    TextField tfFrom;
    PasswordField tfPwd;
    CheckBox cbTrustServer;
    TextField tfTSName;
    LinkButton btnTrustStore;
    /**
     * Not backed by any component, so it must be kept in step with tfTSName by hand; null means no
     * store is chosen.
     */
    UserKeyStore trustStore;
    CheckBox cbUseSSL;
    CheckBox cbCheckServerId;
    MailConfigController controller;
    Label lblTS;
    TextField tfConnTimeout;
    TextField tfReadTimeout;
    Button btnSave;
    public static final String LBL_SAVE = I18nHelper.str("save");
    public static final String LBL_CLOSE = I18nHelper.str("close");
    public static final String ICON_SAVE = "/icons/save.gif";
    VerticalLayout vlTSConfig;
    HorizontalLayout hlSelTS;

    /**
     * The controller is created after initUI, so every field the getters and setters use is
     * already assigned when the controller receives this component.
     */
    public MailConfigComponent() {
        initUI();
        controller = new MailConfigController(this);
    }

    private void initUI() {
        this.setSpacing(true);
        this.setMargin(true);
        addHeader();
        addConfigFields();
        addTlsSslFields();
        Button btnTest = new Button(LBL_TEST, new ClickListener() {

            @Override
            public void buttonClick(ClickEvent event) {
                sendTestEmail();
            }
        });
        btnTest.setWidth("75px");
        addComponent(btnTest);
        // Registers this component with the application's event router so that
        // handleKeyStoreSelectedEvent receives KeyStoreSelectedEvent.
        ExamineApp.get().getEventRouter().addSubscriber(this);
    }

    @EventSubscriber(KeyStoreSelectedEvent.class)
    public void handleKeyStoreSelectedEvent(KeyStoreSelectedEvent evt) {
        trustStore = evt.getUserKeyStore();
        tfTSName.setValue(evt.getUserKeyStore().getKeyStoreFileName());
    }

    private void addHeader() {
        HorizontalLayout hl = new HorizontalLayout();
        hl.setSpacing(true);
        hl.setWidth("85%");
        Label lbl = new Label(LBL_EMAIL_CFG);
        lbl.addStyleName("header-caption");
        lbl.setWidth("100%");
        hl.addComponent(lbl);
        // The expand ratio gives the label all spare width, which pushes the Save and Close
        // buttons to the right end of the header row.
        hl.setExpandRatio(lbl, 1);
        addSaveResetButton(hl);
        addComponent(hl);
    }

    private void addConfigFields() {
        FormLayout fl = new FormLayout();
        fl.setHeight("250px");
        fl.setSpacing(true);

        tfHost = new TextField(LBL_HOST);
        tfHost.setWidth("250px");
        // Required fields report isValid() false while empty, which the checks in sendTestEmail
        // rely on.
        tfHost.setRequired(true);
        fl.addComponent(tfHost);

        tfPort = new TextField(LBL_PORT);
        tfPort.setRequired(true);
        fl.addComponent(tfPort);

        tfFrom = new TextField(LBL_FROM);
        tfFrom.setRequired(true);
        fl.addComponent(tfFrom);

        tfUser = new TextField(LBL_USER);
        fl.addComponent(tfUser);

        tfPwd = new PasswordField(LBL_PWD);
        fl.addComponent(tfPwd);

        tfConnTimeout = new TextField(LBL_CONN_TIMEOUT);
        fl.addComponent(tfConnTimeout);

        tfReadTimeout = new TextField(LBL_READ_TIMEOUT);
        fl.addComponent(tfReadTimeout);

        addComponent(fl);
    }

    private void addSaveResetButton(HorizontalLayout hlBtns) {
        hlBtns.setSpacing(true);

        btnSave = new Button(LBL_SAVE, new ClickListener() {

            @Override
            public void buttonClick(ClickEvent event) {
                handleSave();
            }
        });
        btnSave.setWidth("100px");
        btnSave.setIcon(ResourceUtils.getIcon(ICON_SAVE));
        hlBtns.addComponent(btnSave);

        LinkButton btnClose = new LinkButton(LBL_CLOSE, new ClickListener() {

            @Override
            public void buttonClick(ClickEvent event) {
                // Leaves the form by firing DisplayInitialViewEvent, without saving anything.
                ExamineApp.get().getEventRouter().fire(new DisplayInitialViewEvent());
            }
        });
        hlBtns.addComponent(btnClose);
        hlBtns.setComponentAlignment(btnClose, Alignment.MIDDLE_CENTER);
    }

    private void handleSave() {
        controller.save();
    }

    private void addTlsSslFields() {
        addComponent(new Label(I18nHelper.str("ssl.tls.configuration"), Label.CONTENT_XHTML));

        cbUseSSL = new CheckBox(LBL_USE_SSL);
        // Immediate mode sends each click to the server at once, so the listener can enable or
        // disable the truststore block straight away.
        cbUseSSL.setImmediate(true);
        cbUseSSL.addListener(new Property.ValueChangeListener() {

            @Override
            public void valueChange(ValueChangeEvent event) {
                // Boolean.TRUE.equals treats a null value as unchecked.
                boolean isTlsEnabled = Boolean.TRUE.equals(event.getProperty().getValue());
                toggleSslFields(isTlsEnabled);
            }
        });
        addComponent(cbUseSSL);

        addTrustStoreConfig();
        // The box starts unchecked and its listener only runs on a change, so this call disables
        // the truststore block at start.
        toggleSslFields(false);
    }

    private void addTrustStoreConfig() {
        vlTSConfig = new VerticalLayout();
        vlTSConfig.setSpacing(true);
        vlTSConfig.setMargin(true);
        // Starts checked, which is why hlSelTS is created disabled below.
        cbTrustServer = new CheckBox(LBL_TRUST_SERVER, true);
        cbTrustServer.setImmediate(true);
        cbTrustServer.addListener(new Property.ValueChangeListener() {

            @Override
            public void valueChange(ValueChangeEvent event) {
                boolean trustServer = Boolean.TRUE.equals(event.getProperty().getValue());
                // Checking the box disables the selector and drops any chosen store along with its
                // shown name. Unchecking only enables the selector and picks nothing.
                hlSelTS.setEnabled(!trustServer);
                if (trustServer) {
                    tfTSName.setValue("");
                    trustStore = null;
                }
            }
        });
        vlTSConfig.addComponent(cbTrustServer);

        hlSelTS = new HorizontalLayout();
        hlSelTS.setSpacing(true);
        lblTS = new Label(LBL_TRUSTSTORE);
        hlSelTS.addComponent(lblTS);
        hlSelTS.setEnabled(false);

        tfTSName = new TextField();
        tfTSName.setWidth("125px");
        // For display only; it is filled by a KeyStoreSelectedEvent or by setTrustStore.
        tfTSName.setEnabled(false);
        hlSelTS.addComponent(tfTSName);
        btnTrustStore = new LinkButton(LBL_SELECT_TS, ICON_CERT, new ClickListener() {

            @Override
            public void buttonClick(ClickEvent event) {
                showTrustStoreDialog();
            }
        });
        hlSelTS.addComponent(btnTrustStore);

        vlTSConfig.addComponent(hlSelTS);

        cbCheckServerId = new CheckBox(LBL_CHECK_SERVER_ID);
        cbCheckServerId.setImmediate(true);
        vlTSConfig.addComponent(cbCheckServerId);

        addComponent(vlTSConfig);
    }

    private void toggleSslFields(boolean tlsEnabled) {
        vlTSConfig.setEnabled(tlsEnabled);
    }

    private void showTrustStoreDialog() {
        // Cancelling the dialog checks trust-server again. If it was unchecked, the change
        // listener then disables the selector and clears any chosen store.
        SelectTrustStoreDialog dlg = new SelectTrustStoreDialog() {

            @Override
            protected void canceled() {
                super.canceled();
                cbTrustServer.setValue(true);
            }
        };
        ExamineApp.get().getMainWindow().addWindow(dlg);
    }

    /**
     * Checks host, port and sender address in that order, then the truststore. The first failure
     * shows a warning, focuses the field at fault and returns without calling the controller. A
     * truststore is demanded only when SSL is on and the server certificate is not trusted.
     */
    private void sendTestEmail() {
        if (!tfHost.isValid()) {
            ExamineApp.get().showWarning(I18nHelper.str("host.name.is.required"));
            tfHost.focus();
            return;
        }
        if (!tfPort.isValid()) {
            ExamineApp.get().showWarning(I18nHelper.str("port.number.is.required.and.must.be.a.valid.integer"));
            tfPort.focus();
            return;
        }
        if (!tfFrom.isValid()) {
            ExamineApp.get().showWarning(I18nHelper.str("from.address.is.required"));
            tfFrom.focus();
            return;
        }
        if (isUseSSL() && !isTrustServer() && trustStore == null) {
            ExamineApp.get().showWarning(I18nHelper.str("truststore.ssl.option"));
            btnTrustStore.focus();
            return;
        }
        controller.sendTestMail();
    }

    public String getHost() {
        return (String) tfHost.getValue();
    }

    public int getPort() {
        // Falls back to 25 when the text is not an integer; Integer.parseInt also throws
        // NumberFormatException on null. For example "587" gives 587, while "" or "abc" gives 25.
        int port = 25;
        try {
            port = Integer.parseInt((String) tfPort.getValue());
        } catch (NumberFormatException e) {
            //-- Be lazy with exception handling, default will be used
        }
        return port;
    }

    public String getFrom() {
        return (String) tfFrom.getValue();
    }

    public String getUsername() {
        return (String) tfUser.getValue();
    }

    public String getPassword() {
        return (String) tfPwd.getValue();
    }

    public int getConnTimeout() {
        // Same fallback pattern as getPort, using the MailServerConfig default; "abc" gives the
        // default and "30000" gives 30000.
        int connTo = MailServerConfig.DEFAULT_CONNECT_TIMEOUT;
        try {
            connTo = Integer.parseInt((String) tfConnTimeout.getValue());
        } catch (NumberFormatException e) {
            //-- Be lazy with exception handling, default will be used
        }
        return connTo;
    }

    public int getReadTimeout() {
        int readTo = MailServerConfig.DEFAULT_READ_TIMEOUT;
        try {
            readTo = Integer.parseInt((String) tfReadTimeout.getValue());
        } catch (NumberFormatException e) {
            //-- Be lazy with exception handling, default will be used
        }
        return readTo;
    }

    /**
     * Returns the checkbox value as an object, unconverted.
     */
    public Boolean isUseSSL() {
        return (Boolean) cbUseSSL.getValue();
    }

    public Boolean isTrustServer() {
        return (Boolean) cbTrustServer.getValue();
    }

    public Boolean isCheckServerId() {
        return (Boolean) cbCheckServerId.getValue();
    }

    public UserKeyStore getTrustStore() {
        return this.trustStore;
    }

    public void setHost(String val) {
        tfHost.setValue(val);
    }

    public void setPort(int port) {
        // Converts the number to text, e.g. 587 becomes "587", which getPort parses back.
        tfPort.setValue("" + port);
    }

    public void setFrom(String fromAddr) {
        tfFrom.setValue(fromAddr);
    }

    public void setUsername(String smtpUser) {
        tfUser.setValue(smtpUser);
    }

    public void setPassword(String smtpPwd) {
        tfPwd.setValue(smtpPwd);
    }

    public void setEnableSSL(boolean enableSSL) {
        cbUseSSL.setValue(enableSSL);
    }

    public void setTrustServer(boolean trustServer) {
        cbTrustServer.setValue(trustServer);
    }

    public void setCheckServerId(boolean checkServerId) {
        cbCheckServerId.setValue(checkServerId);
    }

    /**
     * A null store clears the field but leaves the file name shown in tfTSName unchanged.
     */
    public void setTrustStore(UserKeyStore trustStore) {
        this.trustStore = trustStore;
        if (trustStore != null) {
            tfTSName.setValue(trustStore.getKeyStoreFileName());
        }
    }

    public void setConnTimeout(int val) {
        tfConnTimeout.setValue("" + val);
    }

    public void setReadTimeout(int val) {
        tfReadTimeout.setValue("" + val);
    }

    @Override
    public void loadSettings() {
        controller.load();
    }

    @Override
    public void saveSettings() {
        controller.save();
    }
}
