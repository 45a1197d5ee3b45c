/*
 * Exercises keystore management, global security configurations, WS-Policy files, schema upload
 * and secured scenario execution against the real application beans and Vaadin components, started
 * once per class. Tests reach beans through ConfigUtil and drive UI pieces directly, catching the
 * detail views and upload events they publish through subscribers registered on the application's
 * event router. Secured services are published in-process with CXF on free local ports, and their
 * WSDLs are copied into new SOAP projects whose first scenario is then executed. Endpoint fields
 * are static, so a service published by one test is reused by later tests and stopped only in the
 * class teardown.
 */
package com.branevel.examine.ui.security;

import static com.branevel.examine.TestApp.all;
import static com.branevel.examine.TestApp.button;
import static com.branevel.examine.TestApp.first;
import static com.branevel.examine.TestApp.freePort;
import static com.branevel.examine.TestApp.window;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.branevel.examine.ExamineApp;
import com.branevel.examine.TestApp;
import com.branevel.examine.config.ConfigUtil;
import com.branevel.examine.domain.policy.PolicyData;
import com.branevel.examine.domain.policy.PolicyManager;
import com.branevel.examine.domain.policy.PolicyUtils;
import com.branevel.examine.domain.schemas.SchemaInfo;
import com.branevel.examine.domain.schemas.SchemaInfoService;
import com.branevel.examine.domain.security.keystore.KeyStoreManager;
import com.branevel.examine.domain.security.keystore.KeyStoreType;
import com.branevel.examine.domain.security.keystore.KeyStoreUtil;
import com.branevel.examine.domain.security.keystore.UserKeyStore;
import com.branevel.examine.domain.soap.projects.CreateProjectInfo;
import com.branevel.examine.domain.soap.projects.SoapProject;
import com.branevel.examine.domain.soap.projects.SoapProjectsService;
import com.branevel.examine.domain.soap.scenario.ScenarioExecutionService;
import com.branevel.examine.domain.soap.scenario.SoapScenario;
import com.branevel.examine.domain.soap.scenario.SoapScenarioExecutionResult;
import com.branevel.examine.domain.soap.scenario.SoapScenarioService;
import com.branevel.examine.domain.soap.security.InboundSecurity;
import com.branevel.examine.domain.soap.security.NonPolicySecurityConfig;
import com.branevel.examine.domain.soap.security.OutboundSecurity;
import com.branevel.examine.domain.soap.security.PolicySecurityConfig;
import com.branevel.examine.domain.soap.security.SecurityConfig;
import com.branevel.examine.domain.soap.security.SecurityConfigManager;
import com.branevel.examine.domain.soap.security.assertions.EncryptionAssertion;
import com.branevel.examine.domain.soap.security.assertions.SignatureAssertion;
import com.branevel.examine.domain.soap.security.assertions.TimestampAssertion;
import com.branevel.examine.domain.soap.security.assertions.UsernameTokenAssertion;
import com.branevel.examine.ui.policy.PoliciesTable;
import com.branevel.examine.ui.policy.PolicyDetailsComponent;
import com.branevel.examine.ui.policy.PolicyFilesTab;
import com.branevel.examine.ui.policy.PolicyInfoTabSheet;
import com.branevel.examine.ui.policy.PolicyXmlView;
import com.branevel.examine.ui.schemas.SchemaUploadController;
import com.branevel.examine.ui.schemas.SchemaUploadedEvent;
import com.branevel.examine.ui.security.config.SecurityConfigsTab;
import com.branevel.examine.ui.security.config.nonpolicy.GlobalNonPolicySecurityConfigView;
import com.branevel.examine.ui.security.config.policy.GlobalPolicySecurityConfigView;
import com.branevel.examine.ui.security.events.OpenDetailsViewEvent;
import com.branevel.examine.ui.security.keystore.KeyStoreTab;
import com.branevel.examine.ui.security.keystore.KeyStoreTree;
import com.branevel.examine.ui.security.keystore.actions.KeyStoreActionManager;
import com.branevel.examine.ui.security.keystore.actions.RenameStoreAction;
import com.branevel.examine.ui.utils.dialogs.InputDialog;
import com.branevel.examine.ui.projects.soap.scenario.security.policy.UseWsdlPolicyConfigView;
import com.branevel.examine.domain.events.EventSubscriber;
import com.vaadin.event.Action;
import com.vaadin.ui.Component;
import com.vaadin.ui.TextField;

import java.io.File;
import java.io.FileOutputStream;
import java.math.BigInteger;
import java.net.URL;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.cert.X509Certificate;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.TimeUnit;

import javax.jws.WebService;
import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.xml.ws.Endpoint;

import org.apache.commons.io.FileUtils;
import org.apache.cxf.annotations.Policy;
import org.apache.cxf.jaxws.EndpointImpl;
import org.apache.cxf.ws.security.wss4j.WSS4JInInterceptor;
import org.apache.cxf.ws.security.wss4j.WSS4JOutInterceptor;
import org.apache.ws.security.WSPasswordCallback;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.web.context.support.XmlWebApplicationContext;
import org.vaadin.codemirror.CodeMirror;

/**
 * Keystores, security configurations, WS-Policies, schemas and scenario security as the Security tab
 * and the scenario editor drive them: the application's Spring configuration over in-memory H2 and a
 * started ExamineApp. Keystores are made here, at test time.
 */
public class SecurityTest {

    /**
     * The single user every keystore, policy, configuration and schema is stored under; also
     * passed to TestApp.startApp.
     */
    private static final String USER = "admin";
    /**
     * Assigned in start but not read by the tests, which fetch beans through ConfigUtil instead.
     */
    private static XmlWebApplicationContext context;
    /**
     * Directory that receives every generated keystore, policy upload, schema upload and copied
     * WSDL.
     */
    private static File dataDir;
    private static ExamineApp app;
    /**
     * Published on first use by securedServiceScenario; null until then, which stop tolerates.
     */
    private static Endpoint endpoint;
    /**
     * Published on first use by policyServiceScenario.
     */
    private static Endpoint policyEndpoint;
    /**
     * Overwritten each time sigEncService publishes a service.
     */
    private static Endpoint sigEncEndpoint;
    /**
     * Set by the signature-and-encryption policy test just before its endpoint is published.
     */
    private static Endpoint signEncryptEndpoint;
    /**
     * Published on first use by utServiceResponse.
     */
    private static Endpoint utEndpoint;
    /**
     * Address of the echo endpoint's WSDL, set together with endpoint so later calls can build
     * scenarios without republishing.
     */
    private static String wsdlUrl;
    /**
     * Created by the first openPolicy call and kept, so renamedPolicyShowsItsNewNameInTheList
     * reads the same table the details view was opened from.
     */
    private static PolicyFilesTab policyFiles;

    /**
     * Runs once before all tests: the context must be started before TestApp.context and
     * TestApp.dataDir are read, and the app is started for USER afterwards.
     */
    @BeforeClass
    public static void start() throws Exception {
        // Starts the application context that the beans fetched through ConfigUtil come from.
        TestApp.startContext("examine-sec");
        context = TestApp.context();
        dataDir = TestApp.dataDir();
        // Starts the UI application that ExamineApp.get() returns inside DetailViews and Uploads.
        app = TestApp.startApp(USER);
    }

    /**
     * Runs once after all tests, stopping every endpoint that was published and then the app.
     */
    @AfterClass
    public static void stop() {
        // The array holds all five endpoint fields, including those no test published; the null
        // check skips those.
        for (Endpoint ep : new Endpoint[] { endpoint, policyEndpoint, sigEncEndpoint, signEncryptEndpoint, utEndpoint }) {
            if (ep != null) {
                ep.stop();
            }
        }
        TestApp.stopApp(app);
    }

    // ----- keystores --------------------------------------------------------------------------

    @Test
    public void keystoresImportEditExportAndDelete() throws Exception {
        // Walks one keystore pair through import, cross-certificate import, exports, rename,
        // password change and deletion, each step relying on the state the previous one left.
        KeyStoreManager ksMgr = ksMgr();
        // Two stores of different types are imported so certificates can move between a JKS and a
        // PKCS12 store.
        ksMgr.saveKeyStore(keyStoreFile("JKS", "client", "ks-pw"), "client.jks", "ks-pw", USER);
        ksMgr.saveKeyStore(keyStoreFile("PKCS12", "server", "p12-pw"), "server.p12", "p12-pw", USER);
        // keyStoreFile puts exactly one key pair in a file, so the imported PKCS12 store is
        // expected to list one entry.
        assertEquals(1, ksMgr.getKeyStoreInfo(USER, "server.p12").getEntries().size());

        // The server certificate is exported from the PKCS12 store and imported into client.jks
        // under a new alias, then exported again with the other flag value; the test expects that
        // export to be PEM text.
        File cert = ksMgr.exportCertificate("server", true, USER, "server.p12");
        ksMgr.importCertificate("client.jks", "servercert", cert, USER);
        File pem = ksMgr.exportCertificate("servercert", false, USER, "client.jks");
        assertTrue(FileUtils.readFileToString(pem).contains("BEGIN CERTIFICATE"));
        // Exporting the key pair as PEM must include the private key, not only the certificate.
        assertTrue(FileUtils.readFileToString(ksMgr.exportKeyPairAsPEM("client", null, USER, "client.jks"))
                .contains("PRIVATE KEY"));
        // The PKCS12 export is re-encrypted with a new password; opening it with that password and
        // finding the client certificate proves the export carries it.
        File p12 = ksMgr.exportKeyPairAsPKCS12("client", null, "new-pw", USER, "client.jks");
        assertNotNull(KeyStoreUtil.get().getKeyStore(p12, "new-pw".toCharArray()).getCertificate("client"));

        // Removing the imported entry leaves only the original client key, so after rename and
        // password change the store lists exactly one alias.
        ksMgr.deleteKeyStoreEntry("servercert", USER, "client.jks");
        ksMgr.renameKeyStore(USER, "client.jks", "client2.jks");
        ksMgr.changeKeyStorePassword(USER, "client2.jks", "pw2");
        // The renamed file must open with the new password, and the stored UserKeyStore record
        // must carry it too, so both the file and the database row were updated.
        KeyStore renamed = KeyStoreUtil.get().getKeyStore(ksMgr.getKeyStoreFile(USER, "client2.jks"), "pw2".toCharArray());
        assertEquals(Collections.singletonList("client"), Collections.list(renamed.aliases()));
        assertEquals("pw2", ksMgr.getUserKeyStore(USER, "client2.jks").getPassword());

        // The store's record and its file are removed in two separate calls, and the test checks
        // that both are gone.
        ksMgr.deleteKeyStore(USER, "client2.jks");
        ksMgr.deleteKeyStoreFile(USER, "client2.jks");
        assertNull(ksMgr.getUserKeyStore(USER, "client2.jks"));
        assertFalse(ksMgr.getKeyStoreFile(USER, "client2.jks").exists());
    }

    @Test
    public void keystoreWithWrongPasswordOrNameOutsideItsDirectoryIsRefused() throws Exception {
        File ks = keyStoreFile("JKS", "key", "right");
        assertNull(KeyStoreUtil.get().getKeyStore(ks, "wrong".toCharArray()));
        try {
            ksMgr().saveKeyStore(ks, "../escape.jks", "right", USER);
            fail("a name outside the user's keystore directory must be refused");
        } catch (IllegalArgumentException expected) {
            // refused
        }
        // After the refused save, no record under the escaping name may exist.
        assertNull(ksMgr().getUserKeyStore(USER, "../escape.jks"));
    }

    @Test
    public void keystoreRenamedToTheNameOfAnotherIsRefusedAndTheOtherKept() throws Exception {
        ksMgr().saveKeyStore(keyStoreFile("JKS", "first", "first-pw"), "first.jks", "first-pw", USER);
        ksMgr().saveKeyStore(keyStoreFile("JKS", "second", "second-pw"), "second.jks", "second-pw", USER);
        // A right-click on first.jks in the Security tab's keystore tree, then Rename.
        new DetailViews();
        KeyStoreTab tab = new KeyStoreTab();
        KeyStoreTree tree = first(tab, KeyStoreTree.class);
        // The rename action is looked up among the tree's context actions by its caption, as a
        // right-click menu offers them, then fired on the item for first.jks.
        Object itemId = tree.getDataSource().getRootItemWithName("first.jks").getId();
        KeyStoreActionManager actions = tab.getTreeManager().getActionHandler();
        for (Action action : actions.getActions(itemId, tree)) {
            if (RenameStoreAction.CAPTION.equals(action.getCaption())) {
                actions.handleAction(action, tree, itemId);
            }
        }
        // handleAction opened an InputDialog; window finds it among the app's open windows.
        InputDialog dlg = window(InputDialog.class);
        dlg.getTextField().setValue("second.jks");
        dlg.getOkButton().click();

        // A component error on the text field is how the dialog reports the refusal; the dialog
        // stays open.
        assertNotNull("the rename is refused", dlg.getTextField().getComponentError());
        // Opening second.jks with its own password and finding only its own alias shows it was not
        // overwritten by first.jks.
        KeyStore second = KeyStoreUtil.get().getKeyStore(ksMgr().getKeyStoreFile(USER, "second.jks"), "second-pw".toCharArray());
        assertNotNull("second.jks still opens with its own password", second);
        assertEquals(Collections.singletonList("second"), Collections.list(second.aliases()));
        assertTrue(ksMgr().getKeyStoreFile(USER, "first.jks").exists());
    }

    // ----- global security configurations -------------------------------------------------------

    @Test
    public void globalConfigsOpenSaveAndShareAKeystore() throws Exception {
        ksMgr().saveKeyStore(keyStoreFile("JKS", "trusted", "pw"), "trust.jks", "pw", USER);
        UserKeyStore trust = ksMgr().getUserKeyStore(USER, "trust.jks");
        // withUt has two outbound assertions, a timestamp and a username token; empty has no
        // outbound security set, only the same inbound truststore.
        NonPolicySecurityConfig withUt = utConfig("ut-global");
        withUt.setInboundSecurityEnabled(true);
        withUt.setInboundSecurity(inbound(trust));
        withUt = (NonPolicySecurityConfig) cfgMgr().save(withUt);
        NonPolicySecurityConfig empty = global(new NonPolicySecurityConfig("empty-global"));
        empty.setInboundSecurity(inbound(trust));
        empty = (NonPolicySecurityConfig) cfgMgr().save(empty);

        DetailViews shown = new DetailViews();
        SecurityConfigsTab tab = new SecurityConfigsTab();
        // The tab shows withUt first, then empty, so the view left in shown.last is the one for
        // empty after it had displayed withUt.
        tab.displaySecurityConfig(cfgMgr().getConfig(withUt.getId()));
        tab.displaySecurityConfig(cfgMgr().getConfig(empty.getId()));
        GlobalNonPolicySecurityConfigView view = (GlobalNonPolicySecurityConfigView) shown.last;
        // update copies the view's fields into empty; if the view kept withUt's assertions they
        // would now be saved into empty.
        view.update(empty);
        cfgMgr().save(empty);

        NonPolicySecurityConfig reloaded = (NonPolicySecurityConfig) cfgMgr().getConfig(empty.getId());
        // The reloaded config is expected to carry an outbound security whose assertion list is
        // empty.
        assertTrue("nothing of the previously opened config is carried over",
                reloaded.getOutboundSecurity().getSecurityAssertions().isEmpty());
        // The first config still holds its two assertions, so saving the second left it untouched.
        assertEquals(2, ((NonPolicySecurityConfig) cfgMgr().getConfig(withUt.getId()))
                .getOutboundSecurity().getSecurityAssertions().size());
        assertEquals(trust.getId(), reloaded.getInboundSecurity().getTrustStore().getId());
    }

    @Test
    public void policyConfigWithoutPolicyIsNotSaved() {
        PolicySecurityConfig cfg = global(new PolicySecurityConfig());
        cfg.setName("no-policy");
        cfgMgr().save(cfg);
        DetailViews shown = new DetailViews();
        new SecurityConfigsTab().displaySecurityConfig(cfg);
        try {
            ((GlobalPolicySecurityConfigView) shown.last).update(cfg);
            fail("saving without a policy must fail, not report success");
        } catch (RuntimeException expected) {
            // The failed update must not have set a policy on the config.
            assertNull(cfg.getPolicyInfo());
        }
    }

    @Test
    public void renamedPolicyConfigIsStoredUnderItsNewNameAndStillSendsItsToken() throws Exception {
        SecurityConfig cfg = cfgMgr().save(utPolicyConfig("pol-ut", importUtPolicy("ut-rename.xml")));
        DetailViews shown = new DetailViews();
        new SecurityConfigsTab().displaySecurityConfig(cfgMgr().getConfig(cfg.getId()));
        // The first text field in the policy configuration view takes the name; Save writes the
        // change through the view.
        first(shown.last, TextField.class).setValue("pol-ut-renamed");
        button(shown.last, "Save").click();

        SecurityConfig stored = cfgMgr().getConfig(cfg.getId());
        assertEquals("pol-ut-renamed", stored.getName());
        // Echo prefixes its input with echo:, and the WSS4J in interceptor lets a request reach
        // Echo only after accepting its username token, so echo:string in the response shows the
        // token was sent and accepted.
        String response = utServiceResponse(stored);
        assertTrue(response, response.contains("echo:string"));
    }

    // ----- WS-Policy files ------------------------------------------------------------------------

    @Test
    public void policyImportSaveAndDeleteRefusedWhileUsed() throws Exception {
        PolicyManager policyMgr = ConfigUtil.get().getBean(PolicyManager.class);
        File upload = File.createTempFile("policy", ".xml", dataDir);
        // A minimal policy with one IncludeTimestamp assertion; the stored file must still contain
        // it.
        FileUtils.writeStringToFile(upload, "<wsp:Policy xmlns:wsp=\"http://www.w3.org/ns/ws-policy\">"
                + "<sp:IncludeTimestamp xmlns:sp=\"http://docs.oasis-open.org/ws-sx/ws-securitypolicy/200702\"/>"
                + "</wsp:Policy>");
        PolicyData data = policyMgr.createPolicyData(upload, USER, "ts-policy.xml");
        assertTrue(FileUtils.readFileToString(policyMgr.getPolicyFile(USER, "ts-policy.xml")).contains("IncludeTimestamp"));

        PolicySecurityConfig first = global(new PolicySecurityConfig());
        first.setName("uses-policy");
        first.setPolicyInfo(data);
        cfgMgr().save(first);
        PolicySecurityConfig second = global(new PolicySecurityConfig());
        second.setName("uses-policy-too");
        second.setPolicyInfo(data);
        cfgMgr().save(second);
        // Two configs reference the same PolicyData, so the policy counts as used.
        assertTrue(cfgMgr().isPolicyUsedByAnySecurityConfig(data));

        cfgMgr().delete(first);
        cfgMgr().delete(second);
        // Only after both configs are deleted is the policy reported unused; deleting one alone
        // would leave it in use.
        assertFalse(cfgMgr().isPolicyUsedByAnySecurityConfig(data));
        policyMgr.deletePolicy(data);
        assertNull(policyMgr.getPolicy(data.getId()));
    }

    @Test
    public void policyWithWsuEditedAndSavedTwiceStillSendsItsUsernameToken() throws Exception {
        PolicyData data = importUtPolicy("wsu-policy.xml");
        PolicyDetailsComponent details = openPolicy(data);
        PolicyXmlView xml = first(details, PolicyXmlView.class);
        // The XML tab is selected before its editor is used, as a user would switch to it.
        first(details, PolicyInfoTabSheet.class).setSelectedTab(xml);
        CodeMirror text = first(xml, CodeMirror.class);
        // Every occurrence of UTOnly in the editor text is replaced by UTEdited; the change goes
        // through the CodeMirror value that Save reads.
        text.setValue(((String) text.getValue()).replace("UTOnly", "UTEdited"));
        button(details, "Save").click();
        // A second Save on the already-saved policy must not break it, which the Neethi parse and
        // the service call below check.
        button(details, "Save").click();
        assertNotNull("Neethi reads the saved policy", PolicyUtils.getPolicy(data));

        String response = utServiceResponse(cfgMgr().save(utPolicyConfig("edited-wsu-policy", data)));
        assertTrue(response, response.contains("echo:string"));
    }

    @Test
    public void renamedPolicyShowsItsNewNameInTheList() throws Exception {
        File upload = File.createTempFile("policy", ".xml", dataDir);
        FileUtils.writeStringToFile(upload, "<wsp:Policy xmlns:wsp=\"http://www.w3.org/ns/ws-policy\"/>");
        PolicyData data = ConfigUtil.get().getBean(PolicyManager.class).createPolicyData(upload, USER, "before.xml");
        PolicyDetailsComponent details = openPolicy(data);
        first(details, TextField.class).setValue("after.xml");
        button(details, "Save").click();
        // The table's items are the PolicyData objects themselves, so the row is looked up by data
        // and its PROP_NAME property read.
        assertEquals("after.xml", first(policyFiles, PoliciesTable.class)
                .getContainerProperty(data, PoliciesTable.PROP_NAME).getValue());
    }

    // ----- schemas --------------------------------------------------------------------------------

    @Test
    public void schemaUploadKeepsValidSchemasOnly() throws Exception {
        File xsd = File.createTempFile("upload", ".tmp", dataDir);
        FileUtils.writeStringToFile(xsd, "<xs:schema xmlns:xs=\"http://www.w3.org/2001/XMLSchema\">"
                + "<xs:element name=\"item\" type=\"xs:string\"/></xs:schema>");
        // Subscribes before the upload so the SchemaUploadedEvent the controller publishes is
        // caught.
        Uploads uploads = new Uploads();
        new SchemaUploadController().processUploadedSchema("item.xsd", xsd, null);
        SchemaInfo info = schema("item.xsd");
        // The event must carry the id of the schema stored under the upload's file name.
        assertEquals(info.getId(), uploads.schemaId);
        // validate is expected to accept an item element of string content without throwing.
        info.validate("<item>x</item>");

        File bad = File.createTempFile("upload", ".tmp", dataDir);
        FileUtils.writeStringToFile(bad, "<notASchema/>");
        try {
            new SchemaUploadController().processUploadedSchema("bad.xsd", bad, null);
            fail("a file that is no schema must be refused");
        } catch (RuntimeException expected) {
            // A refused upload must not leave a schema record under its name.
            assertNull(schema("bad.xsd"));
        }
    }

    // ----- scenario security and its execution ----------------------------------------------------

    @Test
    public void scenarioWithGlobalConfigCallsSecuredService() throws Exception {
        SoapScenario scenario = securedServiceScenario();
        SoapScenarioExecutionResult unsecured = execute(scenario);
        // The service's in interceptor requires UsernameToken and Timestamp, so the plain request
        // is answered with a fault naming InvalidSecurity.
        assertTrue("the service refuses a request without security header",
                unsecured.getResponse().contains("InvalidSecurity"));

        NonPolicySecurityConfig cfg = (NonPolicySecurityConfig) cfgMgr().save(utConfig("ut-for-scenario"));
        // The scenario is reloaded before the config is set, so the save starts from the stored
        // state rather than the object returned by project creation.
        scenario = scenarios().getScenario(scenario.getId());
        scenario.setGlobalSecurityConfig(cfg);
        scenario = scenarios().saveScenario(scenario);
        SoapScenarioExecutionResult secured = execute(scenarios().getScenario(scenario.getId()));
        assertTrue(secured.getResponse(), secured.getResponse().contains("echo:string"));
        // The service's out interceptor adds a Timestamp header, so the word appears in the
        // response.
        assertTrue("the secured response was processed", secured.getResponse().contains("Timestamp"));

        // Exactly one scenario, this one, refers to the config, because the config was created in
        // this test.
        assertEquals(1, scenarios().getScenariosWithGlobalSecurityConfig(cfg.getId()).size());
    }

    @Test
    public void scenarioWithTheWsdlsOwnPolicyCallsSecuredService() throws Exception {
        SoapScenario scenario = policyServiceScenario();
        UseWsdlPolicyConfigView view = new UseWsdlPolicyConfigView();
        view.display(scenario);
        List<TextField> fields = all(view, TextField.class);
        // The second and third text fields of the view take the username and password, as the test
        // fills them.
        fields.get(1).setValue("joe");
        fields.get(2).setValue("joe-pw");
        view.update(scenario);
        scenario = scenarios().saveScenario(scenario);
        // The request is bound to the port named in PolicyEcho's @WebService annotation.
        assertEquals("PolEchoPort", scenario.getRequest().getPortName().getLocalPart());

        SoapScenarioExecutionResult result = execute(scenarios().getScenario(scenario.getId()));
        assertTrue(result.getResponse(), result.getResponse().contains("polecho:string"));
    }

    @Test
    public void signedAndEncryptedRequestAndResponse() throws Exception {
        // The service keystore uses joe-pw both as store and key password, matching serviceCrypto
        // and Passwords.
        File serviceKs = keyStoreFile("JKS", "service", "joe-pw");
        // After this call the client store holds the client key and the service certificate, and
        // the service file holds the client certificate.
        UserKeyStore client = clientKeyStore(serviceKs, "sigenc.jks");

        NonPolicySecurityConfig cfg = global(new NonPolicySecurityConfig("sig-enc"));
        SignatureAssertion sig = new SignatureAssertion();
        sig.setAlias("client");
        sig.setUserKeyStore(client);
        sig.setSignBody(true);
        sig.setSigAlg("http://www.w3.org/2000/09/xmldsig#rsa-sha1"); // RSA keys; the editor preselects DSA
        EncryptionAssertion enc = new EncryptionAssertion();
        // The body is encrypted for the service's certificate, imported into the client store
        // under the alias service.
        enc.setCertAlias("service");
        enc.setUserKeyStore(client);
        enc.setEncryptBody(true);
        cfg.setOutboundSecurity(new OutboundSecurity());
        cfg.getOutboundSecurity().getSecurityAssertions().add(new TimestampAssertion(300));
        cfg.getOutboundSecurity().getSecurityAssertions().add(sig);
        cfg.getOutboundSecurity().getSecurityAssertions().add(enc);
        cfg.setOutboundSecurityEnabled(true);
        // Inbound processing verifies the response signature against the client store (which
        // trusts the service certificate) and decrypts with the client key in the same store.
        cfg.setInboundSecurity(inbound(client));
        cfg.getInboundSecurity().setDecryptMessage(true);
        cfg.getInboundSecurity().setKeyStore(client);
        cfg.setInboundSecurityEnabled(true);
        cfg = (NonPolicySecurityConfig) cfgMgr().save(cfg);

        // A new service is published for this test because its crypto points at this test's
        // service keystore file.
        SoapScenario scenario = scenarioFor(sigEncService(serviceKs));
        scenario.setGlobalSecurityConfig(cfg);
        scenario = scenarios().saveScenario(scenario);
        String response = execute(scenarios().getScenario(scenario.getId())).getResponse();
        assertTrue(response, response.contains("echo:string"));
        // EncryptedData in the returned text would mean the response body was shown without being
        // decrypted.
        assertFalse("the response was decrypted", response.contains("EncryptedData"));

        // As the editor does: the stored configuration is opened, its truststore changed and saved.
        ksMgr().saveKeyStore(keyStoreFile("JKS", "other", "pw"), "other.jks", "pw", USER);
        // The configuration is read back from storage and changed there, so the next run must pick
        // up the stored change, not the object held by this test.
        cfg = (NonPolicySecurityConfig) cfgMgr().getConfig(cfg.getId());
        cfg.getInboundSecurity().setTrustStore(ksMgr().getUserKeyStore(USER, "other.jks"));
        cfgMgr().save(cfg);
        response = execute(scenarios().getScenario(scenario.getId())).getResponse();
        // other.jks holds only its own key, so the service's signature on the response cannot be
        // verified.
        assertTrue("a truststore without the service's certificate refuses the response: " + response,
                response.contains("signature or decryption was invalid"));
    }

    /** The inbound side, too, must use the global configuration, and read its TTL. */
    @Test
    public void globalPolicyConfigWithSignatureAndEncryptionProcessesSecuredResponse() throws Exception {
        // Same key setup as the non-policy test, under another stored keystore name.
        File serviceKs = keyStoreFile("JKS", "service", "joe-pw");
        UserKeyStore client = clientKeyStore(serviceKs, "asym.jks");
        // The endpoint's security comes from SignEncryptEcho's binding policy; the ws-security
        // properties are put on the EndpointImpl before it is published.
        EndpointImpl ep = new EndpointImpl(new SignEncryptEcho());
        ep.getProperties().put("ws-security.callback-handler", new Passwords());
        ep.getProperties().put("ws-security.signature.properties", serviceCrypto(serviceKs));
        ep.getProperties().put("ws-security.encryption.properties", serviceCrypto(serviceKs));
        ep.getProperties().put("ws-security.signature.username", "service");
        // useReqSigCert makes the service encrypt its response for the certificate that signed the
        // request, which is the client certificate in the service store.
        ep.getProperties().put("ws-security.encryption.username", "useReqSigCert");
        signEncryptEndpoint = ep;
        ep.publish("http://127.0.0.1:" + freePort() + "/signencrypt");

        File upload = File.createTempFile("policy", ".xml", dataDir);
        // The configuration uses the same policy file that SignEncryptEcho attaches to its
        // binding.
        FileUtils.copyURLToFile(getClass().getResource("sign-encrypt-policy.xml"), upload);
        PolicySecurityConfig cfg = global(new PolicySecurityConfig());
        cfg.setName("sign-encrypt-policy");
        cfg.setPolicyInfo(ConfigUtil.get().getBean(PolicyManager.class).createPolicyData(upload, USER, "se.xml"));
        cfg.setKeyStore(client);
        cfg.setSignAlias("client");
        cfg.setTrustStore(client);
        // The client signs with its own key and encrypts for the service certificate, both from
        // the one client store that also serves as truststore.
        cfg.setEncryptionAlias("service");
        // The response is also checked against the policy, so a response that failed it would not
        // yield the echoed text.
        cfg.setVerifyResponseConformsToPolicy(true);
        SoapScenario scenario = scenarioFor(ep.getAddress() + "?wsdl");
        scenario.setGlobalSecurityConfig(cfgMgr().save(cfg));
        scenario = scenarios().saveScenario(scenario);
        String response = execute(scenarios().getScenario(scenario.getId())).getResponse();
        assertTrue(response, response.contains("signencrypt:string"));
        assertFalse("the response was decrypted", response.contains("EncryptedData"));
    }

    // ----- helpers -------------------------------------------------------------------------------

    private static SoapScenario securedServiceScenario() throws Exception {
        if (endpoint == null) {
            String address = "http://127.0.0.1:" + freePort() + "/echo";
            endpoint = Endpoint.publish(address, new Echo());
            Map<String, Object> in = new HashMap<String, Object>();
            // Requests must carry a UsernameToken and a Timestamp; Passwords supplies the expected
            // password for joe.
            in.put("action", "UsernameToken Timestamp");
            in.put("passwordCallbackRef", new Passwords());
            // Interceptors are added to the CXF server endpoint behind the JAX-WS endpoint after
            // publishing.
            org.apache.cxf.endpoint.Endpoint ep = ((EndpointImpl) endpoint).getServer().getEndpoint();
            ep.getInInterceptors().add(new WSS4JInInterceptor(in));
            Map<String, Object> out = new HashMap<String, Object>();
            // Responses get only a Timestamp, which the tests look for in the returned text.
            out.put("action", "Timestamp");
            ep.getOutInterceptors().add(new WSS4JOutInterceptor(out));
            wsdlUrl = address + "?wsdl";
        }
        return scenarioFor(wsdlUrl);
    }

    /** The tests' username-token policy (ut-policy.xml), imported under the file name. */
    private static PolicyData importUtPolicy(String fileName) throws Exception {
        // The policy is copied from the classpath into a temp file under dataDir, because
        // createPolicyData takes a file.
        File upload = File.createTempFile("policy", ".xml", dataDir);
        FileUtils.copyURLToFile(SecurityTest.class.getResource("ut-policy.xml"), upload);
        return ConfigUtil.get().getBean(PolicyManager.class).createPolicyData(upload, USER, fileName);
    }

    /** A global configuration on the policy that sends joe's username token. */
    private static PolicySecurityConfig utPolicyConfig(String name, PolicyData data) {
        // Each call builds a new unsaved config; callers save it themselves.
        PolicySecurityConfig cfg = global(new PolicySecurityConfig());
        cfg.setName(name);
        cfg.setPolicyInfo(data);
        cfg.setWssUser("joe");
        cfg.setPassword("joe-pw");
        return cfg;
    }

    /**
     * The response of a scenario that uses the saved configuration against a service whose WSDL has
     * no policy and that requires a username token (checked by WSS4J), published on first use.
     */
    private static String utServiceResponse(SecurityConfig cfg) throws Exception {
        // The service is published on first use, but each call creates a new project and scenario,
        // so every call sends a fresh request.
        if (utEndpoint == null) {
            utEndpoint = Endpoint.publish("http://127.0.0.1:" + freePort() + "/utecho", new Echo());
            Map<String, Object> in = new HashMap<String, Object>();
            // Only UsernameToken is required here, unlike the echo service that also requires a
            // Timestamp.
            in.put("action", "UsernameToken");
            in.put("passwordCallbackRef", new Passwords());
            ((EndpointImpl) utEndpoint).getServer().getEndpoint().getInInterceptors().add(new WSS4JInInterceptor(in));
        }
        SoapScenario scenario = scenarioFor(((EndpointImpl) utEndpoint).getAddress() + "?wsdl");
        scenario.setGlobalSecurityConfig(cfg);
        scenario = scenarios().saveScenario(scenario);
        return execute(scenarios().getScenario(scenario.getId())).getResponse();
    }

    /** A service that requires a signed, encrypted request and signs and encrypts its response. */
    private static String sigEncService(File keyStore) throws Exception {
        // Each call publishes a new service on a new free port and overwrites sigEncEndpoint.
        String address = "http://127.0.0.1:" + freePort() + "/sigenc";
        sigEncEndpoint = Endpoint.publish(address, new Echo());
        Map<String, Object> props = new HashMap<String, Object>();
        // The same map configures both interceptors: inbound it requires Timestamp, Signature and
        // Encrypt, outbound it adds them in that order.
        props.put("action", "Timestamp Signature Encrypt");
        props.put("passwordCallbackRef", new Passwords());
        props.put("crypto", serviceCrypto(keyStore));
        // The three PropRefId entries name the crypto key of this same map, where WSS4J looks up
        // the Properties object holding the keystore settings.
        props.put("signaturePropRefId", "crypto");
        props.put("decryptionPropRefId", "crypto");
        props.put("encryptionPropRefId", "crypto");
        // The service signs with its own key alias, and useReqSigCert encrypts the response for
        // the certificate that signed the request.
        props.put("user", "service");
        props.put("encryptionUser", "useReqSigCert");
        org.apache.cxf.endpoint.Endpoint ep = ((EndpointImpl) sigEncEndpoint).getServer().getEndpoint();
        ep.getInInterceptors().add(new WSS4JInInterceptor(props));
        ep.getOutInterceptors().add(new WSS4JOutInterceptor(props));
        return address + "?wsdl";
    }

    /**
     * Merlin crypto settings for a JKS service keystore; the password is fixed to joe-pw, so only
     * keystores made with that password fit.
     */
    private static Properties serviceCrypto(File keyStore) {
        Properties crypto = new Properties();
        crypto.put("org.apache.ws.security.crypto.merlin.keystore.file", keyStore.getPath());
        crypto.put("org.apache.ws.security.crypto.merlin.keystore.password", "joe-pw");
        crypto.put("org.apache.ws.security.crypto.merlin.keystore.type", "JKS");
        return crypto;
    }

    /**
     * The client's keystore (its key "client" and the service's certificate), imported as in the
     * Security tab; the service's keystore gets the client's certificate.
     */
    private static UserKeyStore clientKeyStore(File serviceKs, String name) throws Exception {
        // The client keystore is made fresh for each call, under alias client.
        File clientKs = keyStoreFile("JKS", "client", "client-pw");
        // Certificates are exchanged in both directions before the client file is imported, so the
        // stored copy already holds the service certificate.
        trustCert(serviceKs, "joe-pw", "service", clientKs, "client-pw");
        trustCert(clientKs, "client-pw", "client", serviceKs, "joe-pw");
        ksMgr().saveKeyStore(clientKs, name, "client-pw", USER);
        return ksMgr().getUserKeyStore(USER, name);
    }

    private static SoapScenario policyServiceScenario() throws Exception {
        // PolicyEcho's @Policy puts ut-policy.xml on its binding, so its WSDL carries the policy;
        // only the callback handler needs to be set.
        if (policyEndpoint == null) {
            EndpointImpl ep = new EndpointImpl(new PolicyEcho());
            ep.getProperties().put("ws-security.callback-handler", new Passwords());
            policyEndpoint = ep;
            ep.publish("http://127.0.0.1:" + freePort() + "/polecho");
        }
        return scenarioFor(((EndpointImpl) policyEndpoint).getAddress() + "?wsdl");
    }

    /** Opens the policy as a click on its row in the Security tab's policy list does. */
    private static PolicyDetailsComponent openPolicy(PolicyData data) {
        // The subscriber must exist before the row is selected, because selecting it publishes the
        // OpenDetailsViewEvent that carries the details component.
        DetailViews shown = new DetailViews();
        if (policyFiles == null) {
            policyFiles = PolicyFilesTab.get();
        }
        // Reloaded on every call so a policy created since the tab was built is listed.
        policyFiles.loadPolicies();
        // The table's value is a set of selected items; a one-element set selects just this
        // policy's row.
        first(policyFiles, PoliciesTable.class).setValue(Collections.singleton(data));
        return (PolicyDetailsComponent) shown.last;
    }

    private static SoapScenario scenarioFor(String url) throws Exception {
        // As the new-project dialog does: the WSDL is stored locally, then the project built from it.
        File wsdl = new File(Files.createTempDirectory(dataDir.toPath(), "wsdl").toFile(), "service.wsdl");
        FileUtils.copyURLToFile(new URL(url), wsdl);
        // System.nanoTime gives each project its own name, so repeated calls in one run do not
        // collide.
        CreateProjectInfo info = new CreateProjectInfo("p" + System.nanoTime(), wsdl.getAbsolutePath());
        // Scenarios are created for all operations; each test service has the single echo
        // operation, so the first scenario is the one for it.
        info.getProperties().put("create.scenarios.all.ops", Boolean.TRUE);
        SoapProject proj = ConfigUtil.get().getBean(SoapProjectsService.class).createAndSaveProject(info);
        return proj.getScenarios().iterator().next();
    }

    private static SoapScenarioExecutionResult execute(SoapScenario scenario) throws Exception {
        // Blocks on the returned future for at most 30 seconds; a slower run fails the test with a
        // TimeoutException.
        return ConfigUtil.get().getBean(ScenarioExecutionService.class).execute(scenario).get(30, TimeUnit.SECONDS);
    }

    private static NonPolicySecurityConfig utConfig(String name) {
        NonPolicySecurityConfig cfg = global(new NonPolicySecurityConfig(name));
        OutboundSecurity out = new OutboundSecurity();
        // A 300-second timestamp and joe's plain-text password match the echo services' required
        // actions and Passwords.
        out.getSecurityAssertions().add(new TimestampAssertion(300));
        out.getSecurityAssertions().add(new UsernameTokenAssertion("joe", "joe-pw",
                UsernameTokenAssertion.PasswordType.Text, false, false));
        cfg.setOutboundSecurity(out);
        cfg.setOutboundSecurityEnabled(true);
        return cfg;
    }

    /**
     * Inbound settings that require a timestamp and verify the signature against trustStore
     * without decrypting; the sign-and-encrypt test turns decryption on afterwards.
     */
    private static InboundSecurity inbound(UserKeyStore trustStore) {
        InboundSecurity in = new InboundSecurity();
        in.setRequireTimeStamp(true);
        in.setVerifySignature(true);
        in.setDecryptMessage(false);
        in.setTrustStore(trustStore);
        return in;
    }

    /**
     * Marks the config as global and owned by USER and returns the same object, so creation and
     * marking fit in one expression.
     */
    private static <T extends SecurityConfig> T global(T cfg) {
        cfg.setGlobal(true);
        cfg.setUserName(USER);
        return cfg;
    }

    /**
     * Searches the user's schemas by name and returns the first match, or null when none has that
     * name.
     */
    private static SchemaInfo schema(String name) {
        Collection<SchemaInfo> schemas = ConfigUtil.get().getBean(SchemaInfoService.class).getSchemasForUser(USER);
        for (SchemaInfo info : schemas) {
            if (name.equals(info.getName())) {
                return info;
            }
        }
        return null;
    }

    /** A keystore file of the given type with one self-signed key pair under alias. */
    private static File keyStoreFile(String type, String alias, String pwd) throws Exception {
        // A 1024-bit RSA pair with a certificate whose issuer and subject are the same name,
        // signed by its own private key.
        KeyPairGenerator gen = KeyPairGenerator.getInstance("RSA");
        gen.initialize(1024);
        KeyPair pair = gen.generateKeyPair();
        X500Name dn = new X500Name("CN=" + alias);
        Date now = new Date();
        // The certificate is valid from now for 86400000 ms, which is 24 hours, with serial number
        // 1.
        X509Certificate cert = new JcaX509CertificateConverter().getCertificate(new JcaX509v3CertificateBuilder(dn,
                BigInteger.ONE, now, new Date(now.getTime() + 86400000L), dn, pair.getPublic())
                .build(new JcaContentSignerBuilder("SHA256withRSA").build(pair.getPrivate())));
        KeyStore ks = KeyStore.getInstance(type);
        // Loading with null input initialises an empty keystore of the requested type.
        ks.load(null, null);
        // The key entry password equals the store password, so a single password opens both store
        // and key.
        ks.setKeyEntry(alias, pair.getPrivate(), pwd.toCharArray(), new X509Certificate[] { cert });
        File file = File.createTempFile(alias, "." + type, dataDir);
        FileOutputStream fos = new FileOutputStream(file);
        ks.store(fos, pwd.toCharArray());
        fos.close();
        return file;
    }

    /** Adds the certificate under alias in one JKS file as a trusted entry to another. */
    private static void trustCert(File from, String fromPwd, String alias, File to, String toPwd) throws Exception {
        // Both files are read as JKS, so only JKS files can be passed here.
        KeyStore source = KeyStoreUtil.get().loadKeyStore(from, fromPwd.toCharArray(), KeyStoreType.JKS);
        KeyStore target = KeyStoreUtil.get().loadKeyStore(to, toPwd.toCharArray(), KeyStoreType.JKS);
        // The certificate is stored under the same alias it had in the source, so the client store
        // names the service certificate service.
        target.setCertificateEntry(alias, source.getCertificate(alias));
        // The target file is overwritten in place with the added trusted entry.
        FileOutputStream fos = new FileOutputStream(to);
        target.store(fos, toPwd.toCharArray());
        fos.close();
    }

    private static KeyStoreManager ksMgr() {
        return ConfigUtil.get().getBean(KeyStoreManager.class);
    }

    private static SecurityConfigManager cfgMgr() {
        return ConfigUtil.get().getBean(SecurityConfigManager.class);
    }

    private static SoapScenarioService scenarios() {
        return ConfigUtil.get().getBean(SoapScenarioService.class);
    }

    /** Catches the detail views the Security tab opens. */
    public static class DetailViews {
        /**
         * The detail view from the most recent OpenDetailsViewEvent, or null until one arrives.
         */
        Component last;

        DetailViews() {
            // Subscribes at construction, so an instance only sees events published after it was
            // created.
            ExamineApp.get().getEventRouter().addSubscriber(this);
        }

        @EventSubscriber(OpenDetailsViewEvent.class)
        public void opened(OpenDetailsViewEvent evt) {
            last = evt.getDetailView();
        }
    }

    /** Stands for the upload dialog, which listens for the uploaded schema. */
    public static class Uploads {
        /**
         * Id of the last uploaded schema, or null until a SchemaUploadedEvent arrives.
         */
        Long schemaId;

        Uploads() {
            ExamineApp.get().getEventRouter().addSubscriber(this);
        }

        @EventSubscriber(SchemaUploadedEvent.class)
        public void uploaded(SchemaUploadedEvent evt) {
            schemaId = evt.getSchemaId();
        }
    }

    /**
     * The namespace, service and port names fix the names that appear in the published WSDL.
     */
    @WebService(targetNamespace = "urn:examine:test:security:echo", serviceName = "EchoService", portName = "EchoPort")
    public static class Echo {
        public String echo(String text) {
            return "echo:" + text;
        }
    }

    /**
     * Attaches ut-policy.xml from the classpath to the binding, so clients read the username-token
     * policy from the WSDL.
     */
    @WebService(targetNamespace = "urn:examine:test:security:policy", serviceName = "PolEchoService", portName = "PolEchoPort")
    @Policy(uri = "com/branevel/examine/ui/security/ut-policy.xml", placement = Policy.Placement.BINDING)
    public static class PolicyEcho {
        public String echo(String text) {
            return "polecho:" + text;
        }
    }

    /**
     * Attaches the sign-and-encrypt policy to the binding; the published endpoint's ws-security
     * properties supply its keys.
     */
    @WebService(targetNamespace = "urn:examine:test:security:signencrypt", serviceName = "SignEncryptService", portName = "SignEncryptPort")
    @Policy(uri = "com/branevel/examine/ui/security/sign-encrypt-policy.xml", placement = Policy.Placement.BINDING)
    public static class SignEncryptEcho {
        public String echo(String text) {
            return "signencrypt:" + text;
        }
    }

    /** The service side password of user joe; also the password of the signing services' keystores. */
    private static class Passwords implements CallbackHandler {
        /**
         * Sets joe-pw on the first callback only; the same password serves joe's username token
         * and the service keystore's private key.
         */
        public void handle(Callback[] callbacks) {
            ((WSPasswordCallback) callbacks[0]).setPassword("joe-pw");
        }
    }
}
