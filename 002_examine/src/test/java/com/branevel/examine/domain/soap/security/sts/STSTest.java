/*
 * Integration tests for a user's security token service: STSConfigManager.saveConfig publishes or
 * stops a PicketLink STS endpoint on the application's CXF bus, which a Jetty server serves under
 * /services over HTTP and HTTPS behind a filter demanding Basic credentials. start builds the
 * context, Jetty and a one-hour TLS certificate once; each test saves a config made by stsConfig
 * for its own user and STS name. Requests go either as raw SOAP through post and get, or through
 * the STSClient bean. lastAuthorization is shared between the filter, run on Jetty threads, and
 * the tests that read it.
 */
package com.branevel.examine.domain.soap.security.sts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.branevel.examine.ExamineApp;
import com.branevel.examine.TestApp;
import com.branevel.examine.config.ConfigUtil;
import com.branevel.examine.domain.dao.STSConfigDao;
import com.branevel.examine.domain.http.HTTPAuthType;
import com.branevel.examine.domain.http.HttpAuthInfo;
import com.branevel.examine.domain.http.HttpConfig;
import com.branevel.examine.domain.http.SSLInfo;
import com.branevel.examine.domain.lifecycle.LifecycleEvent;
import com.branevel.examine.domain.lifecycle.LifecycleEventType;
import com.branevel.examine.domain.security.keystore.KeyStoreManager;
import com.branevel.examine.domain.soap.http.WSEndpointManager;
import com.branevel.examine.domain.soap.security.sts.client.STSClient;
import com.branevel.examine.domain.soap.security.sts.client.STSClientConfig;
import com.branevel.examine.domain.users.UserUtils;
import com.branevel.examine.ui.tools.stsclient.main.KeyTypeComponent;
import com.branevel.examine.ui.utils.dialogs.BaseDialog;
import com.vaadin.ui.CheckBox;
import com.vaadin.ui.TextField;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.IOUtils;
import org.apache.cxf.Bus;
import org.apache.cxf.BusFactory;
import org.apache.cxf.transport.servlet.CXFNonSpringServlet;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v1CertificateBuilder;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.eclipse.jetty.http.ssl.SslContextFactory;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.nio.SelectChannelConnector;
import org.eclipse.jetty.server.ssl.SslSelectChannelConnector;
import org.eclipse.jetty.servlet.FilterHolder;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.picketlink.identity.federation.core.config.AuthPropertyType;
import org.picketlink.identity.federation.core.config.KeyProviderType;
import org.picketlink.identity.federation.core.config.STSType;
import org.picketlink.identity.federation.core.config.TokenProviderType;
import org.picketlink.identity.federation.core.config.TokenProvidersType;
import org.springframework.web.context.support.XmlWebApplicationContext;
import org.w3c.dom.Element;

/**
 * The STS tab's save (STSConfigManager) publishes the user's STS on the CXF bus; the application's
 * CXFServlet (here in a small Jetty on 127.0.0.1 with the webapp directory, as in the war) serves
 * it, and the STS client of the Tools tab requests tokens from it.
 */
public class STSTest {

    /**
     * Token type URI used both by the STS's token provider and by the client configs.
     */
    private static final String SAML2 = "http://docs.oasis-open.org/wss/oasis-wss-saml-token-profile-1.1#SAMLV2.0";
    /**
     * The Authorization value for web:webpw; post and get always send it, and the
     * HTTP-authentication test expects the filter to have recorded it.
     */
    private static final String BASIC_AUTH = "Basic " + Base64.getEncoder().encodeToString("web:webpw".getBytes(StandardCharsets.UTF_8));

    private static XmlWebApplicationContext context;
    private static File dataDir;
    private static Server jetty;
    private static String services;
    private static String httpsServices;
    /**
     * Kept so the HTTPS client test can put this certificate into its trust store.
     */
    private static Certificate tlsCert;
    /**
     * Volatile because the filter writes it on Jetty threads and tests read it on their own
     * thread.
     */
    private static volatile String lastAuthorization;

    @BeforeClass
    public static void start() throws Exception {
        TestApp.startContext("examine-test");
        context = TestApp.context();
        dataDir = TestApp.dataDir();

        // the application's bus is the one Endpoint.publish uses (as in the war, where it is the only bus)
        Bus bus = ConfigUtil.get().getBean(Bus.class);
        BusFactory.setThreadDefaultBus(bus);
        // The servlet uses the same bus saveConfig publishes on, so endpoints published later are
        // served without restarting Jetty.
        CXFNonSpringServlet servlet = new CXFNonSpringServlet();
        servlet.setBus(bus);
        ServletContextHandler handler = new ServletContextHandler();
        handler.setContextPath("/");
        // Resolved against the working directory, so the tests must run from the module directory.
        handler.setResourceBase("src/main/webapp");
        handler.addServlet(new ServletHolder(servlet), "/services/*");
        // Filtered on the same path as the servlet, so every services request passes the Basic
        // check first.
        handler.addFilter(new FilterHolder(new AuthRecordingFilter()), "/services/*", 0);
        jetty = new Server();
        SelectChannelConnector connector = new SelectChannelConnector();
        connector.setHost("127.0.0.1");
        // Port 0 lets the system pick; the real port is read after start.
        connector.setPort(0);
        jetty.addConnector(connector);
        // the same services over HTTPS, with a throwaway key made for 127.0.0.1
        KeyPair tlsKey = KeyPairGenerator.getInstance("RSA").generateKeyPair();
        X500Name tlsDn = new X500Name("CN=127.0.0.1");
        tlsCert = new JcaX509CertificateConverter().getCertificate(new JcaX509v3CertificateBuilder(tlsDn, BigInteger.ONE, new Date(),
                new Date(System.currentTimeMillis() + 3600000L), tlsDn, tlsKey.getPublic())
                .addExtension(Extension.subjectAlternativeName, false, new GeneralNames(new GeneralName(GeneralName.iPAddress, "127.0.0.1")))
                .build(new JcaContentSignerBuilder("SHA256withRSA").build(tlsKey.getPrivate())));
        KeyStore tlsStore = KeyStore.getInstance("JKS");
        // load(null, null) initialises an empty in-memory store; setKeyEntry needs it first.
        tlsStore.load(null, null);
        tlsStore.setKeyEntry("tls", tlsKey.getPrivate(), "tlspw".toCharArray(), new Certificate[] { tlsCert });
        SslContextFactory ssl = new SslContextFactory();
        ssl.setKeyStore(tlsStore);
        ssl.setKeyStorePassword("tlspw");
        SslSelectChannelConnector sslConnector = new SslSelectChannelConnector(ssl);
        sslConnector.setHost("127.0.0.1");
        sslConnector.setPort(0);
        jetty.addConnector(sslConnector);
        jetty.setHandler(handler);
        jetty.start();
        // Local ports are known only after jetty.start, so both base URLs are built here.
        services = "http://127.0.0.1:" + connector.getLocalPort() + "/services";
        httpsServices = "https://127.0.0.1:" + sslConnector.getLocalPort() + "/services";
    }

    @AfterClass
    public static void stop() throws Exception {
        // Null when start failed before creating the server.
        if (jetty != null) {
            jetty.stop();
        }
        TestApp.stopContext();
    }

    /** Saving an active STS publishes it under /services/ws/<user>/<sts> with its WSDL; saving it inactive stops it. */
    @Test
    public void savedStsIsPublishedWithItsWsdlAndDisabledAgain() throws Exception {
        STSConfig cfg = STSConfigManager.get().saveConfig(stsConfig("u1", "published", true, null));
        // The base URL joined with the saved endpoint path, here "/ws/u1/published".
        String address = services + cfg.getSTSEndpoint();
        assertEquals("/ws/u1/published", cfg.getSTSEndpoint());
        assertTrue(new File(cfg.getPicketLinkSTSConfigFilePath()).isFile());
        assertTrue(get(address + "?wsdl").contains("name=\"ExamineSTS\""));

        cfg.setEndpointActive(false);
        STSConfigManager.get().saveConfig(cfg);
        assertFalse(ConfigUtil.get().getBean(WSEndpointManager.class).isPublished(cfg.getSTSEndpoint()));
        // A request to the stopped address must get 404.
        assertEquals(404, post(address, issueRequest(null)).code);
    }

    /** A stored STS read back from the database, as the STS tab gets it after a restart, is saved again and keeps its config file. */
    @Test
    public void storedStsSavedAgainKeepsItsConfigFile() throws Exception {
        STSConfigManager.get().saveConfig(stsConfig("u6", "resaved", true, null));
        // Read through the DAO rather than reusing the saved object, as after a restart.
        STSConfig stored = ConfigUtil.get().getBean(STSConfigDao.class).findByUserName("u6");

        STSConfig saved = STSConfigManager.get().saveConfig(stored);
        assertTrue(new File(saved.getPicketLinkSTSConfigFilePath()).isFile());
        assertTrue(get(services + saved.getSTSEndpoint() + "?wsdl").contains("name=\"ExamineSTS\""));
    }

    /** The published STS issues a signed SAML 2.0 token to a username token of its allowed users. */
    @Test
    public void stsIssuesSignedTokenToAllowedUser() throws Exception {
        String address = services + STSConfigManager.get().saveConfig(stsConfig("u2", "issuing", true, inSecurity())).getSTSEndpoint();

        // Carries a username token for alice with her allowed password.
        Response response = post(address, issueRequest("alice:alicepw"));
        assertEquals(200, response.code);
        assertTrue(response.body.contains("RequestSecurityTokenResponseCollection"));
        // (?s) lets .* span line breaks, and the optional prefix accepts NameID with or without a
        // namespace prefix.
        assertTrue(response.body.matches("(?s).*>alice</(\\w+:)?NameID>.*"));
        assertTrue(response.body.contains("SignatureValue"));
    }

    /** The STS's request security refuses requests without a username token and wrong passwords. */
    @Test
    public void stsRefusesMissingOrWrongUsernameToken() throws Exception {
        String address = services + STSConfigManager.get().saveConfig(stsConfig("u3", "secured", true, inSecurity())).getSTSEndpoint();

        Response noToken = post(address, issueRequest(null));
        // Without a username token the STS answers with a 500 fault whose body names
        // InvalidSecurity.
        assertEquals(500, noToken.code);
        assertTrue(noToken.body, noToken.body.contains("InvalidSecurity"));
        Response wrongPwd = post(address, issueRequest("alice:wrong"));
        // A wrong password gives a 500 fault naming FailedAuthentication.
        assertEquals(500, wrongPwd.code);
        assertTrue(wrongPwd.body, wrongPwd.body.contains("FailedAuthentication"));
    }

    /** The Tools tab's STS client gets a token from the published STS, with HTTP authentication. */
    @Test
    public void stsClientRequestsTokenWithHttpAuthentication() throws Exception {
        STSClientConfig clientCfg = new STSClientConfig();
        clientCfg.setStsEndpoint(services + STSConfigManager.get().saveConfig(stsConfig("u4", "client", true, null)).getSTSEndpoint());
        clientCfg.setTokenType(SAML2);
        HttpConfig http = new HttpConfig();
        http.setAuthEnabled(true);
        http.setAuthInfo(new HttpAuthInfo("web", "webpw", true, HTTPAuthType.BASIC));
        clientCfg.setHttpConfig(http);

        Element token = ConfigUtil.get().getBean(STSClient.class).requestSecurityToken(clientCfg);
        assertEquals("Assertion", token.getLocalName());
        // The issuer of the token is the STS name saved in the config.
        assertEquals("client", token.getElementsByTagNameNS("urn:oasis:names:tc:SAML:2.0:assertion", "Issuer").item(0).getTextContent());
        // Compares the last header the filter recorded with the value for web:webpw.
        assertEquals(BASIC_AUTH, lastAuthorization);
    }

    /** The STS client over HTTPS: the STS's certificate is trusted through a trust store the user imported and chose in the SSL settings. */
    @Test
    public void stsClientRequestsTokenOverHttpsWithImportedTrustStore() throws Exception {
        String endpoint = STSConfigManager.get().saveConfig(stsConfig("u5", "clientssl", true, null)).getSTSEndpoint();
        // A trust store holding only Jetty's TLS certificate, under alias "sts" with password
        // "tspw".
        File ts = new File(dataDir, "trust.jks");
        KeyStore trust = KeyStore.getInstance("JKS");
        trust.load(null, null);
        trust.setCertificateEntry("sts", tlsCert);
        OutputStream out = new FileOutputStream(ts);
        try {
            trust.store(out, "tspw".toCharArray());
        } finally {
            out.close();
        }
        KeyStoreManager ksMgr = ConfigUtil.get().getBean(KeyStoreManager.class);
        // Imported for user u5; the client below points at the manager's stored copy.
        ksMgr.saveKeyStore(ts, "trust.jks", "tspw", "u5");

        // what the SSL section writes: SSL enabled, the imported trust store chosen, no key store, host name verified
        SSLInfo sslInfo = new SSLInfo();
        sslInfo.setTrustStoreFilePath(ksMgr.getKeyStoreFile("u5", "trust.jks").getAbsolutePath());
        sslInfo.setTrustStorePwd(ksMgr.getUserKeyStore("u5", "trust.jks").getPassword());
        sslInfo.setVerifyHostName(true);
        HttpConfig http = new HttpConfig();
        http.setAuthEnabled(true);
        http.setAuthInfo(new HttpAuthInfo("web", "webpw", true, HTTPAuthType.BASIC));
        http.setSslEnabled(true);
        http.setSslInfo(sslInfo);
        STSClientConfig clientCfg = new STSClientConfig();
        // The HTTPS base: the call succeeds only if the imported trust store is used and the host
        // name check accepts 127.0.0.1.
        clientCfg.setStsEndpoint(httpsServices + endpoint);
        clientCfg.setTokenType(SAML2);
        clientCfg.setHttpConfig(http);

        Element token = ConfigUtil.get().getBean(STSClient.class).requestSecurityToken(clientCfg);
        assertEquals("clientssl", token.getElementsByTagNameNS("urn:oasis:names:tc:SAML:2.0:assertion", "Issuer").item(0).getTextContent());
    }

    /** The STS client's key options, opened again and confirmed, keep the key size set before. */
    @Test
    public void keyOptionsOpenedAgainAndConfirmedKeepWhatWasSet() throws Exception {
        // Binds a UI session for admin; unbound in finally even when an assertion fails.
        ExamineApp app = TestApp.bind("admin");
        try {
            KeyTypeComponent keyType = new KeyTypeComponent();
            TestApp.button(keyType, KeyTypeComponent.BTN_OPTIONS).click();
            BaseDialog dlg = TestApp.window(BaseDialog.class);
            // The first check box and text field of the options dialog are the ones the test sets,
            // with key size "128".
            TestApp.first(dlg, CheckBox.class).setValue(true);
            TestApp.first(dlg, TextField.class).setValue("128");
            TestApp.button(dlg, "OK").click();
            // Opening the dialog again and confirming without changes must keep 128, not restore a
            // default.
            TestApp.button(keyType, KeyTypeComponent.BTN_OPTIONS).click();
            TestApp.button(TestApp.window(BaseDialog.class), "OK").click();

            STSClientConfig cfg = new STSClientConfig();
            keyType.update(cfg);
            assertEquals(128, cfg.getKeyTypeConfig().getKeySize());
        } finally {
            TestApp.unbind(app);
        }
    }

    /** At startup only the STS endpoints saved as active are published again (the initializer walks the users in the database). */
    @Test
    public void startupRepublishesOnlyActiveEndpoints() throws Exception {
        STSConfig cfg = STSConfigManager.get().saveConfig(stsConfig("admin", "startup", true, null));
        WSEndpointManager epMgr = ConfigUtil.get().getBean(WSEndpointManager.class);
        STSEndpointIntializer initializer = ConfigUtil.get().getBean(STSEndpointIntializer.class);

        // Stops the endpoint directly while its stored config stays active, as if the application
        // had just started.
        epMgr.stop(cfg.getSTSEndpoint());
        initializer.handleEvent(new LifecycleEvent(this, LifecycleEventType.STARTUP_EVENT, null, null));
        // Polls up to 50 times 100 ms, about 5 seconds, for the endpoint to be published again.
        for (int i = 0; i < 50 && !epMgr.isPublished(cfg.getSTSEndpoint()); i++) {
            Thread.sleep(100);
        }
        assertTrue(epMgr.isPublished(cfg.getSTSEndpoint()));

        // Saving it inactive stops it; after another startup event a fixed 1 second wait gives any
        // republishing time before asserting it stays unpublished.
        cfg.setEndpointActive(false);
        STSConfigManager.get().saveConfig(cfg);
        initializer.handleEvent(new LifecycleEvent(this, LifecycleEventType.STARTUP_EVENT, null, null));
        Thread.sleep(1000);
        assertFalse(epMgr.isPublished(cfg.getSTSEndpoint()));
    }

    // ------------------------------------------------------------------ helpers

    /** What a user's STS tab saves (one STS per user): one SAML 2.0 token provider, tokens signed with a key of a JKS keystore. */
    private static STSConfig stsConfig(String user, String stsName, boolean active, InSecurityConfig inSecurity) throws Exception {
        // The run-as user is set to the config's user before anything else.
        UserUtils.setRunAsUser(user);
        // Keystore file named after the STS, in the data directory.
        File ks = new File(dataDir, stsName + ".jks");
        char[] pwd = "kspw".toCharArray();
        KeyPairGenerator gen = KeyPairGenerator.getInstance("RSA");
        gen.initialize(2048);
        KeyPair kp = gen.generateKeyPair();
        X500Name dn = new X500Name("CN=" + stsName);
        // Self-signed v1 certificate for CN=stsName, serial 1, valid one hour.
        Certificate cert = new JcaX509CertificateConverter().getCertificate(new JcaX509v1CertificateBuilder(dn, BigInteger.ONE,
                new Date(), new Date(System.currentTimeMillis() + 3600000L), dn, kp.getPublic())
                .build(new JcaContentSignerBuilder("SHA256withRSA").build(kp.getPrivate())));
        KeyStore keyStore = KeyStore.getInstance("JKS");
        keyStore.load(null, null);
        // Alias "stskey" with password "kspw": the key provider properties below must name the
        // same file, passwords and alias.
        keyStore.setKeyEntry("stskey", kp.getPrivate(), pwd, new Certificate[] { cert });
        OutputStream out = new FileOutputStream(ks);
        try {
            keyStore.store(out, pwd);
        } finally {
            out.close();
        }

        STSType type = new STSType();
        type.setSTSName(stsName);
        type.setSignToken(true);
        type.setEncryptToken(false);
        type.setTokenTimeout(600);
        KeyProviderType keyProvider = new KeyProviderType();
        // PicketLink's keystore key manager reads the keystore path, passwords and signing alias
        // from these auth properties.
        keyProvider.setClassName("org.picketlink.identity.federation.core.impl.KeyStoreKeyManager");
        keyProvider.setSigningAlias("stskey");
        keyProvider.getAuth().add(auth("KeyStoreURL", ks.getAbsolutePath()));
        keyProvider.getAuth().add(auth("KeyStorePass", "kspw"));
        keyProvider.getAuth().add(auth("SigningKeyPass", "kspw"));
        keyProvider.getAuth().add(auth("SigningKeyAlias", "stskey"));
        type.setKeyProvider(keyProvider);
        TokenProviderType provider = new TokenProviderType();
        provider.setTokenType(SAML2);
        // Tokens are Assertion elements in the SAML 2.0 assertion namespace, which the client
        // tests check.
        provider.setTokenElement("Assertion");
        provider.setTokenElementNS("urn:oasis:names:tc:SAML:2.0:assertion");
        provider.setProviderClass("org.picketlink.identity.federation.core.wstrust.plugins.saml.SAML20TokenProvider");
        type.setTokenProviders(new TokenProvidersType());
        type.getTokenProviders().getTokenProvider().add(provider);

        STSConfig cfg = new STSConfig();
        cfg.setUserName(user);
        cfg.setStsName(stsName);
        cfg.setEndpointActive(active);
        // Only the file name is stored, not its path.
        cfg.setKeyStoreName(ks.getName());
        cfg.setSignAlias("stskey");
        cfg.setStsType(type);
        // Null leaves the STS without request security.
        cfg.setInSecurityConfig(inSecurity);
        return cfg;
    }

    private static AuthPropertyType auth(String key, String value) {
        AuthPropertyType prop = new AuthPropertyType();
        prop.setKey(key);
        prop.setValue(value);
        return prop;
    }

    /** Request security as the STS tab saves it: a username token of the user alice is required. */
    private static InSecurityConfig inSecurity() {
        // Allows only alice with password alicepw, matching issueRequest("alice:alicepw").
        UsernameTokenConfig ut = new UsernameTokenConfig();
        ut.setRequired(true);
        ut.setAllowedUsers(Collections.singletonMap("alice", "alicepw"));
        InSecurityConfig in = new InSecurityConfig();
        in.setEnabled(true);
        in.setRequireUT(true);
        in.setUtCfg(ut);
        return in;
    }

    /**
     * Null gives a request with no security header; otherwise the value is split at ':' into user
     * name and plain-text password, e.g. "alice:alicepw" becomes alice and alicepw; a value
     * without ':' throws.
     */
    private static String issueRequest(String userAndPassword) {
        String header = "";
        if (userAndPassword != null) {
            String[] up = userAndPassword.split(":");
            header = "<soap:Header><wsse:Security xmlns:wsse=\"http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-secext-1.0.xsd\">"
                    + "<wsse:UsernameToken><wsse:Username>" + up[0] + "</wsse:Username><wsse:Password Type=\"http://docs.oasis-open.org/wss/2004/01/"
                    + "oasis-200401-wss-username-token-profile-1.0#PasswordText\">" + up[1] + "</wsse:Password></wsse:UsernameToken></wsse:Security></soap:Header>";
        }
        // A WS-Trust Issue request for a SAML 2.0 token, with the header placed before the body.
        return "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">" + header + "<soap:Body>"
                + "<wst:RequestSecurityToken xmlns:wst=\"http://docs.oasis-open.org/ws-sx/ws-trust/200512\">"
                + "<wst:RequestType>http://docs.oasis-open.org/ws-sx/ws-trust/200512/Issue</wst:RequestType>"
                + "<wst:TokenType>" + SAML2 + "</wst:TokenType></wst:RequestSecurityToken></soap:Body></soap:Envelope>";
    }

    private static final class Response {
        int code;
        String body;
    }

    private static Response post(String address, String soap) throws IOException {
        HttpURLConnection con = (HttpURLConnection) new URL(address).openConnection();
        con.setRequestMethod("POST");
        con.setDoOutput(true);
        con.setRequestProperty("Content-Type", "text/xml; charset=UTF-8");
        con.setRequestProperty("Authorization", BASIC_AUTH);
        // Always sends BASIC_AUTH, so the filter lets the request through.
        con.getOutputStream().write(soap.getBytes(StandardCharsets.UTF_8));
        Response response = new Response();
        response.code = con.getResponseCode();
        // For a status of 400 or more HttpURLConnection throws from getInputStream, so the error
        // stream is read instead; a null error stream gives an empty body.
        InputStream in = response.code < 400 ? con.getInputStream() : con.getErrorStream();
        response.body = in != null ? IOUtils.toString(in, "UTF-8") : "";
        return response;
    }

    private static String get(String address) throws IOException {
        HttpURLConnection con = (HttpURLConnection) new URL(address).openConnection();
        con.setRequestProperty("Authorization", BASIC_AUTH);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // getInputStream throws on an error status, so a failing GET fails the test.
        IOUtils.copy(con.getInputStream(), out);
        return out.toString("UTF-8");
    }

    /** Stands for an HTTP-authenticating front: asks for Basic credentials and records what came. */
    public static final class AuthRecordingFilter implements Filter {
        @Override
        public void init(FilterConfig filterConfig) {
        }

        @Override
        public void doFilter(ServletRequest req, ServletResponse resp, FilterChain chain) throws IOException, ServletException {
            String authorization = ((HttpServletRequest) req).getHeader("Authorization");
            // Without credentials the request gets 401 with a Basic challenge and never reaches
            // the servlet.
            if (authorization == null) {
                ((HttpServletResponse) resp).setHeader("WWW-Authenticate", "Basic realm=\"sts\"");
                ((HttpServletResponse) resp).sendError(401);
                return;
            }
            // Any value is accepted; each request overwrites the one recorded before.
            lastAuthorization = authorization;
            chain.doFilter(req, resp);
        }

        @Override
        public void destroy() {
        }
    }
}
