/*
 * Binds an HttpConfig's SSL settings to a small Vaadin form: an enable checkbox, key store and
 * trust store drop-downs filled with the current user's key store names, and a verify-hostname
 * checkbox. display copies values from the config into the widgets, and update writes them back,
 * turning each chosen store name into an absolute file path and password through the
 * KeyStoreManager bean. The enable checkbox drives toggleFields through ToggleFieldsListener, so
 * the other three widgets can be edited only while SSL is on. A refresh link clears both
 * drop-downs and fills them again from the KeyStoreManager.
 */
package com.branevel.examine.ui.http;

import com.branevel.examine.ExamineApp;
import com.branevel.examine.config.ConfigUtil;
import com.branevel.examine.domain.http.HttpConfig;
import com.branevel.examine.domain.http.SSLInfo;
import com.branevel.examine.domain.security.keystore.KeyStoreInfo;
import com.branevel.examine.domain.security.keystore.KeyStoreManager;
import com.branevel.examine.domain.security.keystore.UserKeyStore;
import com.branevel.examine.ui.utils.LinkButton;
import com.vaadin.data.Property;
import com.vaadin.ui.Button;
import com.vaadin.ui.CheckBox;
import com.vaadin.ui.FormLayout;
import com.vaadin.ui.Label;
import com.vaadin.ui.Select;
import com.vaadin.ui.VerticalLayout;

import java.io.File;
import java.util.List;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang.StringUtils;

import static com.branevel.examine.domain.i18n.I18nHelper.str;

/**
 * Use this component to add a Vaadin Component that displays the SSL configuration.
 */
public class SSLComponent extends VerticalLayout
{
    public static final String CAPTION = str("https.ssl.client.authentication");
    public static final String DESCRIPTION = str("configure.the.client.to.use.ssl");
    public static final String KEYSTORE = str("keystore1");
    public static final String TRUSTSTORE = str("truststore1");
    public static final String VERIFY_HOST = str("verify.hostname");
    public static final String ENABLE_SSL = str("enable.ssl");
    public static final String ICON_RELOAD = "/icons/refresh-small.gif";
    public static final String REFRESH_KEYSTORES = str("refresh.keystores");

    /**
     * Both selects use key store names as item ids, and populateStores puts the same list in each.
     */
    private Select selKeyStore;
    private Select selTrustStore;
    private CheckBox cbVerifyHost;
    private CheckBox cbEnableSsl;

    public SSLComponent()
    {
        buildLayout();
        // This call is needed because setValue(false) at the end of buildLayout may not count as a
        // change, so the listener cannot be relied on to disable the fields at start.
        toggleFields(false);
    }

    /**
     * Does nothing for a null config; when there is no SSLInfo, only the enable checkbox and the
     * field state are refreshed, and the other widgets keep their old values.
     */
    public void display(HttpConfig httpCfg)
    {
        if (httpCfg != null)
        {
            SSLInfo sslInfo = httpCfg.getSslInfo();
            if (sslInfo != null)
            {
                String ksFile = sslInfo.getKeyStoreFilePath();
                String keyStoreName = "";
                // Only the file-name part of the stored path is selected, e.g. /home/u/client.jks
                // gives client.jks; an empty or null path selects the empty string.
                if (StringUtils.isNotEmpty(ksFile))
                {
                    keyStoreName = FilenameUtils.getName(ksFile);
                }

                String trustStoreName = "";
                String tsFile = sslInfo.getTrustStoreFilePath();
                if (StringUtils.isNotEmpty(tsFile))
                {
                    trustStoreName = FilenameUtils.getName(tsFile);
                }

                selKeyStore.select(keyStoreName);
                selTrustStore.select(trustStoreName);
                cbVerifyHost.setValue(sslInfo.isVerifyHostName());
            }
            cbEnableSsl.setValue(httpCfg.isSslEnabled());
            toggleFields(httpCfg.isSslEnabled());
        }
    }

    /**
     * After this call a non-null config always holds an SSLInfo, created here if it was absent;
     * store and hostname settings are written even when SSL is left disabled.
     */
    public void update(HttpConfig httpCfg)
    {
        if (httpCfg != null)
        {
            SSLInfo sslInfo = httpCfg.getSslInfo();
            if (sslInfo == null)
            {
                sslInfo = new SSLInfo();
                httpCfg.setSslInfo(sslInfo);
            }
            // Boolean.TRUE.equals turns a null checkbox value into false.
            sslInfo.setVerifyHostName(Boolean.TRUE.equals(cbVerifyHost.getValue()));

            updateKeyStore(sslInfo);
            updateTrustStore(sslInfo);

            httpCfg.setSslEnabled(Boolean.TRUE.equals(cbEnableSsl.getValue()));
        }
    }

    /**
     * When a store is chosen, the path can still come back null if its file does not exist. The
     * password is replaced only when the user's key store is found; otherwise the earlier password
     * stays. When no store is chosen, path and password are cleared.
     */
    protected void updateTrustStore(SSLInfo sslInfo)
    {
        String tsName = (String) selTrustStore.getValue();
        if (StringUtils.isNotEmpty(tsName))
        {
            String tsFilePath = getStoreFilePath(tsName);
            sslInfo.setTrustStoreFilePath(tsFilePath);
            UserKeyStore uts = getUserKeyStore(tsName);
            if (uts != null)
            {
                sslInfo.setTrustStorePwd(uts.getPassword());
            }

            // Untrusted server certificates are refused in both branches.
            sslInfo.setAcceptUntrustedServerCerts(false);
        }
        else
        {
            // by default rely on the platform's default trust store
            sslInfo.setAcceptUntrustedServerCerts(false);
            sslInfo.setTrustStoreFilePath(null);
            sslInfo.setTrustStorePwd(null);
        }
    }

    /**
     * Choosing any key store name turns client authentication on, even if its file cannot be
     * resolved; clearing the selection turns it off and drops the path and password.
     */
    protected void updateKeyStore(SSLInfo sslInfo)
    {
        String ksName = (String) selKeyStore.getValue();
        if (StringUtils.isNotEmpty(ksName))
        {
            String ksFilePath = getStoreFilePath(ksName);
            sslInfo.setKeyStoreFilePath(ksFilePath);

            UserKeyStore uks = getUserKeyStore(ksName);
            if (uks != null)
            {
                sslInfo.setKeyStorePwd(uks.getPassword());
            }

            sslInfo.setClientAuthEnabled(true);
        }
        else
        {
            // by default no needed for unsigned clients
            sslInfo.setClientAuthEnabled(false);
            sslInfo.setKeyStoreFilePath(null);
            sslInfo.setKeyStorePwd(null);
        }
    }

    /**
     * This class is responsible for toggling the fields based on the value of the SSL checkbox.
     */
    class ToggleFieldsListener implements com.vaadin.data.Property.ValueChangeListener
    {
        /**
         * The dependent fields are enabled only when the new value is Boolean.TRUE; a null value
         * counts as off.
         */
        public void valueChange(Property.ValueChangeEvent event)
        {
            toggleFields(Boolean.TRUE.equals(event.getProperty().getValue()));
        }
    }

    /**
     * The enable checkbox itself is never disabled here, so SSL can always be switched back on.
     */
    void toggleFields(boolean isEnabled)
    {
        cbVerifyHost.setEnabled(isEnabled);
        selKeyStore.setEnabled(isEnabled);
        selTrustStore.setEnabled(isEnabled);
    }

    /**
     * Returns null for an empty name without asking the manager.
     */
    private UserKeyStore getUserKeyStore(String storeName)
    {
        UserKeyStore userKeyStore = null;
        if (StringUtils.isNotEmpty(storeName))
        {
            userKeyStore = getKeyStoreManager().getUserKeyStore(ExamineApp.currentUser(), storeName);
        }

        return userKeyStore;
    }

    /**
     * Yields the absolute path only when the manager returns a file that exists on disk; a name
     * whose file is missing gives null, and update then stores that null as the path.
     */
    private String getStoreFilePath(String storeName)
    {
        String ksFilePath = null;
        if (StringUtils.isNotEmpty(storeName))
        {
            KeyStoreManager ksMgr = getKeyStoreManager();
            {
                File storeFile = ksMgr.getKeyStoreFile(ExamineApp.currentUser(), storeName);
                if (storeFile != null && storeFile.exists())
                {
                    ksFilePath = storeFile.getAbsolutePath();
                }
            }
        }

        return ksFilePath;
    }

    /**
     * Looked up from the application configuration on every call rather than kept in a field.
     */
    private KeyStoreManager getKeyStoreManager()
    {
        return ConfigUtil.get().getBean(KeyStoreManager.class);
    }

    protected void buildLayout()
    {
        setSpacing(true);
        setMargin(true);

        Label lblDesc = new Label(DESCRIPTION);
        addComponent(lblDesc);

        cbEnableSsl = new CheckBox(ENABLE_SSL);
        // Immediate mode sends each click to the server at once, so ToggleFieldsListener reacts
        // without waiting for another request.
        cbEnableSsl.setImmediate(true);
        cbEnableSsl.addListener(new ToggleFieldsListener());
        addComponent(cbEnableSsl);

        FormLayout fl = new FormLayout();
        fl.setSpacing(true);

        selKeyStore = new Select(KEYSTORE);
        fl.addComponent(selKeyStore);

        selTrustStore = new Select(TRUSTSTORE);
        fl.addComponent(selTrustStore);

        cbVerifyHost = new CheckBox(VERIFY_HOST);
        // Hostname verification starts checked until display overrides it.
        cbVerifyHost.setValue(true);
        fl.addComponent(cbVerifyHost);

        addComponent(fl);

        addComponent(new LinkButton(REFRESH_KEYSTORES, ICON_RELOAD, new Button.ClickListener()
        {
            public void buttonClick(Button.ClickEvent event)
            {
                reloadStores();
                ExamineApp.get().showTrayMessage(str("reloaded.available.keystores"));
            }
        }));

        // The stores are listed before the initial unchecked state is set, so the drop-downs are
        // filled even though they start disabled.
        populateStores();
        cbEnableSsl.setValue(false);
    }

    private void reloadStores()
    {
        // Clearing first keeps names from appearing twice after the refill; any current selection
        // is dropped as well.
        selKeyStore.removeAllItems();
        selTrustStore.removeAllItems();
        populateStores();
    }

    private void populateStores()
    {
        List<KeyStoreInfo> infos = getKeyStoreManager().getKeyStoresForUser(ExamineApp.get()
                .getCurrentUser());
        // A null or empty list leaves both drop-downs empty.
        if (infos != null && infos.size() > 0)
        {
            for (KeyStoreInfo info : infos)
            {
                String name = info.getKeystoreName();
                selKeyStore.addItem(name);
                selTrustStore.addItem(name);
            }
        }
    }
}
