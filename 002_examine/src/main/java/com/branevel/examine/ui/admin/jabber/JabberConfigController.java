/*
 * Moves Jabber settings between JabberConfigComponent and the JabberConfigManager bean from
 * ConfigUtil, and sends test messages. load copies the stored config into the component's fields.
 * save copies the fields into the cached cfg (a new one if none was loaded), persists it, then
 * disconnects the shared JabberConnectionManager and hands it the stored config. sendTestMessage
 * builds a separate config from the current form values, so a test needs no save first.
 */
package com.branevel.examine.ui.admin.jabber;

import static com.branevel.examine.domain.i18n.I18nHelper.str;

import com.branevel.examine.ExamineApp;
import com.branevel.examine.config.ConfigUtil;
import com.branevel.examine.domain.messaging.xmpp.JabberConfig;
import com.branevel.examine.domain.messaging.xmpp.JabberConfigManager;
import com.branevel.examine.domain.messaging.xmpp.JabberConnectionManager;
import com.branevel.examine.domain.messaging.xmpp.TestJabberClient;
import com.branevel.examine.domain.messaging.xmpp.TestMessageProvider;
import com.branevel.examine.domain.security.keystore.UserKeyStore;
import com.branevel.examine.ui.utils.dialogs.ErrorDialog;

import org.jivesoftware.smack.XMPPException;

public class JabberConfigController {

    private JabberConfigComponent ui;
    /**
     * Set by load and save, and reused by save so the loaded object is updated rather than
     * replaced.
     */
    JabberConfig cfg;

    public JabberConfigController(JabberConfigComponent ui) {
        this.ui = ui;
    }

    public void save() {
        if (cfg == null) {
            cfg = new JabberConfig();
        }
        cfg.setConnectOnStartup(ui.isConnectOnStartup());
        cfg.setHost(ui.getHost());
        cfg.setPort(ui.getPort());
        cfg.setUsername(ui.getUsername());
        cfg.setPassword(ui.getPassword());
        cfg.setTLSEnabled(ui.isTLSEnabled());
        cfg.setTrustStore(ui.getTrustStore());
        cfg.setKeyStore(ui.getKeyStore());
        // Keeps the object returned by saveConfig as the cached config for the next save.
        cfg = getJabberConfigMgr().saveConfig(cfg);
        // The shared connection manager keeps its settings and connection until given new ones.
        JabberConnectionManager connMgr = ConfigUtil.get().getBean(JabberConnectionManager.class);
        connMgr.disconnect();
        connMgr.setConnection(null);
        connMgr.setConfig(getJabberConfig());
        ExamineApp.get().showTrayMessage(str("successfully.saved.jabber.configuration"));
    }

    public void load() {
        cfg = getJabberConfig();
        if (cfg != null) {
            ui.cbConnect.setValue(cfg.isConnectOnStartup());
            ui.tfHost.setValue(cfg.getHost());
            int port = cfg.getPort();
            // -1 marks no port, so the field is left as it is instead of showing "-1".
            if (port != -1) {
                ui.tfPort.setValue(port + "");
            }
            ui.tfUser.setValue(cfg.getUsername());
            ui.tfPwd.setValue(cfg.getPassword());
            ui.cbTlsEnabled.setValue(cfg.isTLSEnabled());
            
            UserKeyStore trustStore = cfg.getTrustStore();
            ui.setTrustStore(trustStore);
            // The store is set before the checkbox. If the checkbox turns on, its listener clears
            // a store that is already null. If it turns off, the listener only enables the
            // selector and keeps the loaded store.
            ui.cbUseDefTS.setValue(trustStore == null);
            
            UserKeyStore keyStore = cfg.getKeyStore();
            ui.setKeyStore(keyStore);
            // Same pairing for the key store: a null store leaves client authentication unchecked
            // and the selector disabled.
            ui.cbClientAuth.setValue(keyStore != null);
        }
    }

    protected JabberConfig getJabberConfig() {
        JabberConfigManager mgr = getJabberConfigMgr();
        return mgr.getConfig();
    }

    protected JabberConfigManager getJabberConfigMgr() {
        return ConfigUtil.get().getBean(JabberConfigManager.class);
    }

    public void sendTestMessage(String to) {
        TestMessageProvider msgProv = new TestMessageProvider();
        TestJabberClient client = new TestJabberClient();
        try {
            // An XMPPException is shown in an error dialog with its message. Any other exception
            // leaves this method.
            client.sendTestMessage(to, msgProv, createTestJabberConfig());
            ExamineApp.get().showNotification(str("successfully.send.test.im"));
        } catch (XMPPException e) {
            ErrorDialog dlg = new ErrorDialog(str("error.sending.im"));
            dlg.setMessage(e.getMessage());
            ExamineApp.get().getMainWindow().addWindow(dlg);
        }
    }
    
    /**
     * Not persisted and without the connect-on-startup flag, which a one-off test does not use.
     */
    private JabberConfig createTestJabberConfig() {
        JabberConfig jc = new JabberConfig();
        jc.setHost(ui.getHost());
        jc.setPort(ui.getPort());
        jc.setUsername(ui.getUsername());
        jc.setPassword(ui.getPassword());
        jc.setTLSEnabled(ui.isTLSEnabled());
        jc.setTrustStore(ui.getTrustStore());
        jc.setKeyStore(ui.getKeyStore());
        return jc;
    }
}
