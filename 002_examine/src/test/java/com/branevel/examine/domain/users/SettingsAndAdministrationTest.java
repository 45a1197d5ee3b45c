package com.branevel.examine.domain.users;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.branevel.examine.ExamineApp;
import com.branevel.examine.SmtpSink;
import com.branevel.examine.TestApp;
import com.branevel.examine.config.ConfigUtil;
import com.branevel.examine.domain.dao.ExamineUserDao;
import com.branevel.examine.domain.http.HttpConfigurer;
import com.branevel.examine.domain.http.ProxyAuthInfo;
import com.branevel.examine.domain.http.ProxyAuthInfoService;
import com.branevel.examine.domain.interceptors.HttpClientPolicyInterceptor;
import com.branevel.examine.domain.interceptors.ProxyAuthConfigInterceptor;
import com.branevel.examine.domain.messaging.mail.EmailSender;
import com.branevel.examine.domain.messaging.mail.MailConfigManager;
import com.branevel.examine.domain.messaging.mail.MailServerConfig;
import com.branevel.examine.domain.messaging.mail.TestMessageProvider;
import com.branevel.examine.domain.messaging.xmpp.JabberConfig;
import com.branevel.examine.domain.messaging.xmpp.JabberConfigManager;
import com.branevel.examine.domain.messaging.xmpp.TestJabberClient;
import com.branevel.examine.domain.security.keystore.KeyStoreManager;
import com.branevel.examine.domain.security.keystore.KeyStoreUtil;
import com.branevel.examine.domain.users.session.SessionInfo;
import com.branevel.examine.domain.users.session.SessionsManager;
import com.branevel.examine.ui.admin.users.UserManagementComponent;
import com.branevel.examine.ui.common.AboutHelperBean;
import com.vaadin.ui.PasswordField;
import com.vaadin.ui.Table;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.util.Collections;
import java.util.Date;

import javax.net.ssl.KeyManager;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLContextSpi;
import javax.net.ssl.SSLEngine;
import javax.net.ssl.SSLServerSocketFactory;
import javax.net.ssl.SSLSessionContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

import org.apache.cxf.Bus;
import org.apache.cxf.message.Exchange;
import org.apache.cxf.message.ExchangeImpl;
import org.apache.cxf.message.Message;
import org.apache.cxf.message.MessageImpl;
import org.apache.cxf.service.model.EndpointInfo;
import org.apache.cxf.transport.http.HTTPConduit;
import org.apache.cxf.transports.http.configuration.HTTPClientPolicy;
import org.apache.mina.filter.codec.ProtocolCodecFilter;
import org.apache.mina.transport.socket.nio.NioSocketAcceptor;
import org.apache.vysper.mina.XmppIoHandlerAdapter;
import org.apache.vysper.mina.codec.XMPPProtocolCodecFactory;
import org.apache.vysper.storage.inmemory.MemoryStorageProviderRegistry;
import org.apache.vysper.xmpp.addressing.EntityImpl;
import org.apache.vysper.xmpp.authorization.AccountManagement;
import org.apache.vysper.xmpp.protocol.ProtocolWorker;
import org.apache.vysper.xmpp.server.DefaultServerRuntimeContext;
import org.apache.vysper.xmpp.server.Endpoint;
import org.apache.vysper.xmpp.server.ServerRuntimeContext;
import org.apache.vysper.xmpp.server.XMPPServer;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.mail.MailException;
import org.springframework.mock.web.MockFilterChain;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.mock.web.MockServletContext;
import org.springframework.security.authentication.AuthenticationManager;
import org.springframework.security.authentication.BadCredentialsException;
import org.springframework.security.authentication.DisabledException;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.authority.AuthorityUtils;
import org.springframework.security.core.session.SessionRegistry;
import org.springframework.security.provisioning.UserDetailsManager;
import org.springframework.security.web.session.ConcurrentSessionFilter;
import org.springframework.web.context.support.XmlWebApplicationContext;

/**
 * Settings, Administration and the header, through the services their UI controllers call: the
 * application's Spring configuration over in-memory H2, local SMTP and XMPP servers on 127.0.0.1.
 */
public class SettingsAndAdministrationTest {

    /**
     * The context started in startContext; login looks up the "authenticationManager" bean here by
     * name.
     */
    private static XmlWebApplicationContext context;
    /**
     * Directory of the test application's data, where the XMPP trust store file is written before
     * it is registered.
     */
    private static File dataDir;

    @BeforeClass
    public static void startContext() throws Exception {
        TestApp.startContext("examine-admin");
        context = TestApp.context();
        dataDir = TestApp.dataDir();
        // Service calls without a logged-in user run as "admin"; the session test has to restore
        // this after its filter logs out.
        UserUtils.setRunAsUser("admin");
    }

    @AfterClass
    public static void closeContext() {
        TestApp.stopContext();
    }

    private static <T> T bean(Class<T> type) {
        return ConfigUtil.get().getBean(type);
    }

    /**
     * Authenticates through the real manager and then polls up to 100 times every 50 ms, about 5 s
     * in all, until the stored last-login time is no older than the moment just before the call.
     * After a timeout it returns anyway, and exceptions such as BadCredentialsException reach the
     * caller.
     */
    private static Authentication login(String user, String pwd) throws InterruptedException {
        AuthenticationManager mgr = context.getBean("authenticationManager", AuthenticationManager.class);
        Date before = new Date();
        Authentication authn = mgr.authenticate(new UsernamePasswordAuthenticationToken(user, pwd));
        // UserLastLoginUpdateListener writes the user back from a background task: wait for it, so it
        // does not race the test's next change to the same user.
        for (int i = 0; i < 100 && !loggedInSince(user, before); i++) {
            Thread.sleep(50);
        }
        return authn;
    }

    private static boolean loggedInSince(String user, Date time) {
        Date last = bean(ExamineUserDao.class).findByUsername(user).getLastLoginTime();
        // Counts a login whose stored time is equal to "time", and counts no login when the user
        // has never logged in (null).
        return last != null && !last.before(time);
    }

    /**
     * Only BadCredentialsException counts as refused; any other exception, such as
     * DisabledException, fails the test.
     */
    private static void assertRefused(String user, String pwd) throws InterruptedException {
        try {
            login(user, pwd);
            fail(user + "/" + pwd + " must be refused");
        } catch (BadCredentialsException expected) {
            // refused
        }
    }

    /**
     * Only DisabledException passes, so a wrong-password refusal does not count as the user being
     * disabled.
     */
    private static void assertDisabled(String user, String pwd) throws InterruptedException {
        try {
            login(user, pwd);
            fail(user + " is disabled and must be refused");
        } catch (DisabledException expected) {
            // refused
        }
    }

    /** A click on the name in the users list, as the browser reports it. */
    private static void select(Table users, String name) {
        // The selection is set first and the click then fires, in the order the browser's events
        // arrive.
        users.setValue(Collections.singleton(name));
        TestApp.click(users, name);
    }

    private static boolean isAdmin(Authentication authn) {
        // Compares authority names as strings against the enum constant's name.
        return AuthorityUtils.authorityListToSet(authn.getAuthorities()).contains(Roles.ROLE_ADMIN.name());
    }

    @Test
    public void httpSettingsAndProxyCredentialsAreSavedAndSetOnOutgoingConduits() throws Exception {
        HTTPClientPolicy policy = new HTTPClientPolicy();
        policy.setConnectionTimeout(1234);
        policy.setProxyServer("127.0.0.1");
        policy.setProxyServerPort(23101);
        bean(HttpConfigurer.class).saveHttpSettings(policy);
        ProxyAuthInfo auth = new ProxyAuthInfo();
        auth.setUsername("admin");
        auth.setProxyUser("pu");
        auth.setProxyPassword("pp");
        bean(ProxyAuthInfoService.class).save(auth);

        assertEquals(1234, bean(HttpConfigurer.class).getHttpSettings().getConnectionTimeout());
        assertEquals("pp", bean(ProxyAuthInfoService.class).getForUser("admin", ProxyAuthInfo.class).getProxyPassword());

        // the interceptors of a SOAP or REST call, as services.xml sets them up
        EndpointInfo ei = new EndpointInfo();
        ei.setAddress("http://127.0.0.1:23102/hello");
        // A conduit for an address nobody needs to listen on, because only its configuration is
        // inspected and nothing is sent.
        HTTPConduit conduit = new HTTPConduit(bean(Bus.class), ei);
        Message msg = new MessageImpl();
        Exchange ex = new ExchangeImpl();
        ex.setOutMessage(msg);
        ex.setConduit(conduit);
        msg.setExchange(ex);
        HttpClientPolicyInterceptor policyInterceptor = new HttpClientPolicyInterceptor();
        // The interceptor is created with new, so its dependencies are injected by hand before it
        // reads the saved settings.
        context.getAutowireCapableBeanFactory().autowireBean(policyInterceptor);
        // The policy interceptor runs before the proxy-auth one, and afterwards the conduit has to
        // carry the saved proxy host, port, user and password.
        policyInterceptor.handleMessage(msg);
        new ProxyAuthConfigInterceptor().handleMessage(msg);

        assertEquals("127.0.0.1", conduit.getClient().getProxyServer());
        assertEquals(23101, conduit.getClient().getProxyServerPort());
        assertEquals("pu", conduit.getProxyAuthorization().getUserName());
        assertEquals("pp", conduit.getProxyAuthorization().getPassword());
    }

    @Test
    public void profileUpdateChangesDetailsAndPassword() throws Exception {
        UserService svc = bean(UserService.class);
        // Pat starts with password "old".
        svc.createUser("pat", "old", null, "Pat", null, false);
        // The update sets a new password "new", the third argument true, and the email, Jabber ID,
        // display name and organization.
        svc.updateUser("pat", "new", true, "pat@example.test", "pat@127.0.0.1", "Pat P", "Org");

        // The principal returned by login is the stored ExamineUser, so the updated details are
        // read from it.
        ExamineUser pat = (ExamineUser) login("pat", "new").getPrincipal();
        assertEquals("pat@example.test", pat.getEmailAddress());
        assertEquals("pat@127.0.0.1", pat.getJabberId());
        assertEquals("Org", pat.getOrganization());
        assertRefused("pat", "old");

        // an empty password keeps the current one
        svc.updateUser("pat", "", true, null, null, "Pat", null);
        login("pat", "new");
    }

    @Test
    public void createdUserLogsInAdminRoleIsGrantedAndRemovedAndDeletedUserIsRefused() throws Exception {
        UserService svc = bean(UserService.class);
        svc.createUser("sam", "pw", "sam@example.test", "Sam", "Org", false);
        assertFalse(isAdmin(login("sam", "pw")));
        assertTrue(new UsersRetriever().getUsers().contains("sam"));

        svc.setUserAsAdmin("sam");
        assertTrue(isAdmin(login("sam", "pw")));
        // saving the shown user's details afterwards keeps the new role
        svc.updateUser("sam", null, true, "sam@example.test", null, "Sam S", "Org");
        assertTrue(isAdmin(login("sam", "pw")));

        svc.removeUserFromAdminRole("sam");
        Authentication authn = login("sam", "pw");
        assertFalse(isAdmin(authn));
        assertTrue(AuthorityUtils.authorityListToSet(authn.getAuthorities()).contains(Roles.ROLE_USER.name()));

        // Deletion goes through Spring Security's UserDetailsManager bean, after which the user
        // can neither log in nor be found by UserService.
        bean(UserDetailsManager.class).deleteUser("sam");
        assertRefused("sam", "pw");
        assertFalse(svc.isUserExists("sam"));
    }

    @Test
    public void disabledUserStaysDisabledWhenTheAdminRoleIsGrantedOrRemoved() throws Exception {
        UserService svc = bean(UserService.class);
        svc.createUser("dis", "pw", null, "Dis", null, false);
        // The third argument false leaves the user unable to log in with DisabledException.
        svc.updateUser("dis", null, false, null, null, "Dis", null);
        assertDisabled("dis", "pw");

        // Granting and then removing the admin role must each leave the enabled flag as it was.
        svc.setUserAsAdmin("dis");
        assertDisabled("dis", "pw");
        svc.removeUserFromAdminRole("dis");
        assertDisabled("dis", "pw");
    }

    @Test
    public void passwordTypedForOneUserIsNotSavedForTheNextSelectedUser() throws Exception {
        bean(UserService.class).createUser("ann", "pa", null, "Ann", null, false);
        bean(UserService.class).createUser("bob", "pb", null, "Bob", null, false);
        // Binds an application instance for the admin so the UI component can be built and used
        // outside a browser.
        ExamineApp app = TestApp.bind("admin");
        UserManagementComponent users = new UserManagementComponent();
        users.loadUsers();
        Table available = TestApp.first(users, Table.class);

        select(available, "ann");
        // Fills every password field, including any confirmation field, while "ann" is selected.
        for (PasswordField pwd : TestApp.all(users, PasswordField.class)) {
            pwd.setValue("typed");
        }
        // Selecting "bob" and saving must not carry the typed value over, so bob keeps "pb" and
        // "typed" is refused.
        select(available, "bob");
        TestApp.button(users, UserManagementComponent.LBL_SAVE).click();
        TestApp.unbind(app);

        assertRefused("bob", "typed");
        login("bob", "pb");
    }

    @Test
    public void userNamesAreUnique() throws Exception {
        bean(UserService.class).createUser("uno", "pw", null, null, null, false);
        try {
            // The second create has to throw UserAlreadyExistsException whatever its other
            // arguments.
            bean(UserService.class).createUser("uno", "other", null, null, null, true);
            fail("a second user of the same name must be refused");
        } catch (UserAlreadyExistsException expected) {
            // refused
        }
        // The refused duplicate must not have changed the first user's password.
        login("uno", "pw");
    }

    @Test
    public void savedSmtpSettingsSendATestMailWithTheirCredentials() throws Exception {
        // A local SMTP server that records the lines it receives and is reached through its port
        // field.
        SmtpSink sink = new SmtpSink();
        MailServerConfig cfg = new MailServerConfig();
        cfg.setHost("127.0.0.1");
        cfg.setPort(sink.port);
        cfg.setFromAddress("examine@example.test");
        cfg.setSmtpUser("smtpuser");
        cfg.setSmtpPassword("smtppw");
        cfg.setConnectTimeout(5000);
        cfg.setReadTimeout(5000);
        bean(MailConfigManager.class).saveConfig(cfg);

        MailServerConfig saved = bean(MailConfigManager.class).getConfig();
        // The password read back from the saved config has to equal the one saved.
        assertEquals("smtppw", saved.getSmtpPassword());
        EmailSender sender = new EmailSender();
        sender.setServerConfig(saved);
        sender.send(new String[] {"someone@example.test"}, new TestMessageProvider());
        // Closed before the checks, so every line of the session is recorded by then.
        sink.close();

        // The recorded lines must include both the SMTP user and the password, so the saved
        // credentials were used.
        assertTrue(sink.lines.toString(), sink.lines.contains("smtpuser") && sink.lines.contains("smtppw"));
        assertTrue(sink.lines.contains("To: someone@example.test"));
    }

    @Test
    public void mailGoesOutOverPlainSmtpAfterSslIsTurnedOff() throws Exception {
        MailServerConfig cfg = new MailServerConfig();
        cfg.setHost("127.0.0.1");
        // A free port with no listener, so the SSL attempt cannot connect and has to end in
        // MailException.
        cfg.setPort(TestApp.freePort());
        cfg.setFromAddress("examine@example.test");
        cfg.setConnectTimeout(5000);
        cfg.setReadTimeout(5000);
        cfg.setUseSSL(true);
        EmailSender sender = new EmailSender();
        sender.setServerConfig(cfg);
        try {
            sender.send(new String[] {"someone@example.test"}, new TestMessageProvider());
            fail("nobody listens on the port");
        } catch (MailException expected) {
            // shown as a failed send in the mail settings
        }

        // SSL turned off in the same form, and the test mail sent again to a plain SMTP server
        SmtpSink sink = new SmtpSink();
        cfg.setPort(sink.port);
        cfg.setUseSSL(false);
        // A new sender gets the changed config, turning SSL off and pointing at the sink's port.
        sender = new EmailSender();
        sender.setServerConfig(cfg);
        sender.send(new String[] {"someone@example.test"}, new TestMessageProvider());
        sink.close();
        assertTrue(sink.lines.toString(), sink.lines.contains("To: someone@example.test"));
    }

    @Test
    public void savedJabberSettingsSendATestMessageThroughALocalXmppServer() throws Exception {
        XMPPServer server = new XMPPServer("127.0.0.1");
        MemoryStorageProviderRegistry storage = new MemoryStorageProviderRegistry();
        // Accounts are kept in memory: "examine" sends the test message and "alice" receives it.
        AccountManagement accounts = (AccountManagement) storage.retrieve(AccountManagement.class);
        accounts.addUser(EntityImpl.parseUnchecked("examine@127.0.0.1"), "xpw");
        accounts.addUser(EntityImpl.parseUnchecked("alice@127.0.0.1"), "apw");
        server.setStorageProviderRegistry(storage);
        // Vysper offers SASL only after STARTTLS: a self-signed server certificate, trusted by the
        // user's trust store that the Jabber settings name
        KeyPair pair = KeyPairGenerator.getInstance("RSA").generateKeyPair();
        X500Name dn = new X500Name("CN=127.0.0.1");
        Date now = new Date();
        X509Certificate cert = new JcaX509CertificateConverter().getCertificate(new JcaX509v3CertificateBuilder(dn,
                BigInteger.ONE, now, new Date(now.getTime() + 86400000L), dn, pair.getPublic())
                .build(new JcaContentSignerBuilder("SHA256withRSA").build(pair.getPrivate())));
        KeyStore ks = KeyStore.getInstance("JKS");
        // load(null, null) creates an empty keystore that can take entries.
        ks.load(null, null);
        // The key password and the store password are both "spw", which is the single password the
        // server receives.
        ks.setKeyEntry("xmpp", pair.getPrivate(), "spw".toCharArray(), new X509Certificate[] {cert});
        ByteArrayOutputStream serverKs = new ByteArrayOutputStream();
        ks.store(serverKs, "spw".toCharArray());
        server.setTLSCertificateInfo(new ByteArrayInputStream(serverKs.toByteArray()), "spw");
        // The trust store holds only the server certificate. It is written to the data directory
        // and then registered in the admin's keystores under "tpw", which is where the Jabber
        // settings pick it up.
        KeyStore ts = KeyStore.getInstance("JKS");
        ts.load(null, null);
        ts.setCertificateEntry("xmpp", cert);
        File tsFile = new File(dataDir, "xmpp-trust.jks");
        KeyStoreUtil.get().saveKeyStore(tsFile, ts, "tpw");
        bean(KeyStoreManager.class).saveKeyStore(tsFile, "xmpp-trust.jks", "tpw", "admin");
        LoopbackEndpoint endpoint = new LoopbackEndpoint();
        server.addEndpoint(endpoint);
        server.start();
        // stanzas of a session in the order they come (Vysper's default hands them to a thread pool)
        Field processor = DefaultServerRuntimeContext.class.getDeclaredField("stanzaProcessor");
        processor.setAccessible(true);
        processor.set(server.getServerRuntimeContext(), new ProtocolWorker());
        final SSLContext tls = server.getServerRuntimeContext().getSslContext();
        ((DefaultServerRuntimeContext) server.getServerRuntimeContext()).setTlsContextFactory(() -> tls12(tls));

        JabberConfig cfg = new JabberConfig();
        cfg.setHost("127.0.0.1");
        // Read only after start, because the endpoint has a port only once its acceptor is bound.
        cfg.setPort(endpoint.port());
        cfg.setUsername("examine");
        cfg.setPassword("xpw");
        cfg.setTrustStore(bean(KeyStoreManager.class).getUserKeyStore("admin", "xmpp-trust.jks"));
        bean(JabberConfigManager.class).saveConfig(cfg);
        JabberConfig saved = bean(JabberConfigManager.class).getConfig();
        // The password and the trust store name have to come back unchanged from the saved config.
        assertEquals("xpw", saved.getPassword());
        assertEquals("xmpp-trust.jks", saved.getTrustStore().getKeyStoreFileName());

        // Alice connects with the same connection config, so the same trust store validates the
        // self-signed certificate.
        XMPPConnection alice = new XMPPConnection(saved.getConnectionConfig());
        alice.connect();
        alice.login("alice", "apw");
        // Created before the test message goes out, so a message that arrives early is still
        // collected.
        PacketCollector inbox =
                alice.createPacketCollector(new PacketTypeFilter(org.jivesoftware.smack.packet.Message.class));
        com.branevel.examine.domain.messaging.xmpp.TestMessageProvider msg =
                new com.branevel.examine.domain.messaging.xmpp.TestMessageProvider();
        new TestJabberClient().sendTestMessage("alice@127.0.0.1", msg, saved);
        org.jivesoftware.smack.packet.Message got =
                (org.jivesoftware.smack.packet.Message) inbox.nextResult(5000);
        alice.disconnect();
        assertNotNull("the test message must arrive", got);
        assertEquals(msg.getBody(), got.getBody());
        assertEquals(msg.getSubject(), got.getSubject());
        // Only the bare address is checked, because a resource part may follow it.
        assertTrue(got.getFrom(), got.getFrom().startsWith("examine@127.0.0.1"));

        // a wrong password, and a port nobody listens on, are reported (an error dialog in the tab)
        saved.setPassword("wrong");
        // Against the running server, only the wrong password can make the send fail.
        assertSendFails(saved);
        server.stop();
        // With the server stopped and the port changed to one with no listener, the connection
        // itself fails.
        saved.setPort(TestApp.freePort());
        assertSendFails(saved);
    }

    /**
     * Only XMPPException counts as the reported failure; any other exception makes the test fail.
     */
    private static void assertSendFails(JabberConfig cfg) {
        try {
            new TestJabberClient().sendTestMessage("alice@127.0.0.1",
                    new com.branevel.examine.domain.messaging.xmpp.TestMessageProvider(), cfg);
            fail("sending must fail");
        } catch (XMPPException expected) {
            // shown to the user in an error dialog
        }
    }

    @Test
    public void endedSessionIsListedAndItsUserIsLoggedOut() throws Exception {
        SessionRegistry registry = bean(SessionRegistry.class);
        // Registers session "s-zoe" for "zoe" directly in the registry that SessionsManager lists.
        registry.registerNewSession("s-zoe", "zoe");
        SessionInfo info = null;
        // Keeps the last entry with that ID, so info stays null, and the test fails, when none is
        // listed.
        for (SessionInfo i : bean(SessionsManager.class).getSessionsInfo()) {
            if ("s-zoe".equals(i.getSessionId())) {
                info = i;
            }
        }
        assertNotNull(info);
        assertEquals(SessionInfo.Status.ACTIVE, info.getStatus());

        // The session is only marked as expired here; the filter below then acts on that mark.
        bean(SessionsManager.class).expireSession(info);

        // zoe's next request
        MockHttpServletRequest req = new MockHttpServletRequest("GET", "/");
        req.setSession(new MockHttpSession(new MockServletContext(), "s-zoe"));
        MockHttpServletResponse res = new MockHttpServletResponse();
        MockFilterChain chain = new MockFilterChain();
        try {
            // The filter finds "s-zoe" expired, logs the user out and redirects to the given URL
            // without calling the chain.
            new ConcurrentSessionFilter(registry, "/login?expired").doFilter(req, res, chain);
        } finally {
            // the filter's logout clears this thread's security context: give the other tests their run-as user back
            UserUtils.setRunAsUser("admin");
        }
        assertEquals("/login?expired", res.getRedirectedUrl());
        // A null request on the chain shows the request never went on past the filter.
        assertEquals(null, chain.getRequest());
    }

    @Test
    public void headerLinksComeFromTheSettingsAndVersionInfoIsThere() throws Exception {
        AboutHelperBean about = bean(AboutHelperBean.class);
        // The three header links are expected as "about:blank" in this context's settings.
        assertEquals("about:blank", about.getSupportUrl());
        assertEquals("about:blank", about.getReportBugUrl());
        assertEquals("about:blank", about.getFeedbackUrl());
        // The version and attribution files have to be on the test classpath.
        assertNotNull(getClass().getResource("/misc/version.properties"));
        assertNotNull(getClass().getResource("/misc/attribution.txt"));
    }

    /** The server's TLS held to 1.2: MINA 2.0.2's SslFilter now and then stalls in a TLS 1.3 handshake. */
    private static SSLContext tls12(final SSLContext base) {
        // Delegates everything to the base context except new engines, which are limited to
        // TLSv1.2. The socket factories are passed through without the limit. engineInit does
        // nothing because the base context is already set up, and the SSLContext constructor is
        // protected, so an empty anonymous subclass calls it.
        return new SSLContext(new SSLContextSpi() {
            protected void engineInit(KeyManager[] km, TrustManager[] tm, SecureRandom random) {
            }

            protected SSLSocketFactory engineGetSocketFactory() {
                return base.getSocketFactory();
            }

            protected SSLServerSocketFactory engineGetServerSocketFactory() {
                return base.getServerSocketFactory();
            }

            protected SSLEngine engineCreateSSLEngine() {
                // The no-argument variant goes through the one below, with a null host and port -1
                // for no peer information.
                return engineCreateSSLEngine(null, -1);
            }

            protected SSLEngine engineCreateSSLEngine(String host, int port) {
                SSLEngine engine = base.createSSLEngine(host, port);
                engine.setEnabledProtocols(new String[] {"TLSv1.2"});
                return engine;
            }

            protected SSLSessionContext engineGetServerSessionContext() {
                return base.getServerSessionContext();
            }

            protected SSLSessionContext engineGetClientSessionContext() {
                return base.getClientSessionContext();
            }
        }, base.getProvider(), "TLSv1.2") { };
    }

    /** Vysper's TCP endpoint, bound to 127.0.0.1 on a free port. */
    static class LoopbackEndpoint implements Endpoint {
        /**
         * NIO acceptor that owns the listening socket and its I/O threads.
         */
        private final NioSocketAcceptor acceptor = new NioSocketAcceptor();
        private final XmppIoHandlerAdapter handler = new XmppIoHandlerAdapter();

        /**
         * The handler needs the server's runtime context before it can process any connection.
         */
        public void setServerRuntimeContext(ServerRuntimeContext ctx) {
            handler.setServerRuntimeContext(ctx);
        }

        public void start() throws java.io.IOException {
            // The XMPP codec is added before the handler is set and the socket is bound, so every
            // connection gets decoded stanzas.
            acceptor.getFilterChain().addLast("xmppCodec", new ProtocolCodecFilter(new XMPPProtocolCodecFactory()));
            acceptor.setHandler(handler);
            // Port 0 lets the operating system choose a free port; port() reads it back
            // afterwards.
            acceptor.bind(new InetSocketAddress("127.0.0.1", 0));
        }

        int port() {
            // Valid only after start, because before the bind there is no local address.
            return acceptor.getLocalAddress().getPort();
        }

        public void stop() {
            // Unbinds first to stop new connections, then releases the acceptor's threads.
            acceptor.unbind();
            acceptor.dispose();
        }
    }
}
