/*
 * Starts the test application context once for the class and binds an application session as
 * "admin" for the test. A KeyAliasSelectedEvent naming a SAML keystore and alias is fired through
 * the session's event router. The test confirms the SAML tool's key-info component received the
 * alias, then expects the STS main configuration tab to refuse to save with the localized
 * keystore-and-signing-alias message, because the tab's own signing key was never set.
 */
package com.branevel.examine.ui.sts.server.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.branevel.examine.ExamineApp;
import com.branevel.examine.TestApp;
import com.branevel.examine.domain.i18n.I18nHelper;
import com.branevel.examine.domain.security.keystore.KeyStoreInfo;
import com.branevel.examine.domain.soap.security.sts.STSConfig;
import com.branevel.examine.ui.common.InvalidConfigurationException;
import com.branevel.examine.ui.projects.soap.scenario.security.asserts.events.KeyAliasSelectedEvent;
import com.branevel.examine.ui.tools.saml1.SubjectConfirmKeyInfoComponent;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class MainConfigTabTest {

    @BeforeClass
    public static void start() throws Exception {
        TestApp.startContext();
    }

    @AfterClass
    public static void stop() {
        TestApp.stopContext();
    }

    /** The STS signing key comes from the STS tab's own alias dialog only, not from a key picked in the SAML tool. */
    @Test
    public void keyPickedInSamlToolDoesNotBecomeStsSigningKey() throws Exception {
        ExamineApp app = TestApp.bind("admin");
        MainConfigTab stsTab = new MainConfigTab();
        STSConfig saved = new STSConfig();
        saved.setStsName("sts1");
        // The loaded config names the STS but carries no keystore or alias, so the tab starts with
        // no signing key of its own.
        stsTab.load(saved);
        // Built before the event is fired; the assertion below shows it takes the alias from that
        // event.
        SubjectConfirmKeyInfoComponent samlKeyInfo = new SubjectConfirmKeyInfoComponent();

        KeyStoreInfo samlStore = new KeyStoreInfo();
        samlStore.setKeystoreName("saml.jks");
        KeyAliasSelectedEvent picked = new KeyAliasSelectedEvent();
        picked.setKsInfo(samlStore);
        picked.setAlias("samlcert");
        app.getEventRouter().fire(picked);

        // Proves the event was delivered, so the refused save below cannot pass merely because
        // nothing was fired.
        assertEquals("samlcert", samlKeyInfo.getKeyInfo().getPublicKeyAlias());
        try {
            // Saving into a fresh config must throw, since only the tab's own alias dialog may
            // supply the key.
            stsTab.save(new STSConfig());
            fail("no signing key was chosen for the STS");
        } catch (InvalidConfigurationException e) {
            assertEquals(I18nHelper.str("please.configure.a.keystore.and.signing.alias.for.the.sts"), e.getMessage());
        }
        TestApp.unbind(app);
    }
}
