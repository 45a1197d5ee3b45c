package com.branevel.examine.domain.users;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.branevel.examine.config.ConfigUtil;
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
import com.branevel.examine.domain.users.session.SessionInfo;
import com.branevel.examine.domain.users.session.SessionsManager;
import com.branevel.examine.ui.common.AboutHelperBean;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;


import org.apache.commons.io.FileUtils;
import org.apache.cxf.Bus;
import org.apache.cxf.message.Exchange;
import org.apache.cxf.message.ExchangeImpl;
import org.apache.cxf.message.Message;
import org.apache.cxf.message.MessageImpl;
import org.apache.cxf.service.model.EndpointInfo;
import org.apache.cxf.transport.http.HTTPConduit;
import org.apache.cxf.transports.http.configuration.HTTPClientPolicy;
import org.jivesoftware.smack.XMPPException;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.core.io.FileSystemResourceLoader;
import org.springframework.mock.web.MockFilterChain;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.mock.web.MockServletContext;
import org.springframework.security.authentication.AuthenticationManager;
import org.springframework.security.authentication.BadCredentialsException;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.authority.AuthorityUtils;
import org.springframework.security.core.session.SessionRegistry;
import org.springframework.security.provisioning.UserDetailsManager;
import org.springframework.security.web.session.ConcurrentSessionFilter;
import org.springframework.web.context.support.XmlWebApplicationContext;

/**
 * Settings, Administration and the header, through the services their UI controllers call: the
 * application's Spring configuration over in-memory H2, local SMTP on 127.0.0.1.
 */
public class SettingsAndAdministrationTest {

    private static XmlWebApplicationContext context;
    private static File dataDir;

    @BeforeClass
    public static void startContext() throws Exception {
        dataDir = Files.createTempDirectory("examine-admin").toFile();
        System.setProperty("examine.data.dir", dataDir.getAbsolutePath());
        System.setProperty("examine.db.url", "jdbc:h2:mem:examine-admin;DB_CLOSE_DELAY=-1");
        context = new XmlWebApplicationContext();
        context.setServletContext(new MockServletContext("src/main/webapp", new FileSystemResourceLoader()));
        context.setConfigLocation("classpath:spring/applicationContext.xml");
        context.refresh();
        UserUtils.setRunAsUser("admin");
    }

    @AfterClass
    public static void closeContext() {
        context.close();
        System.clearProperty("examine.data.dir");
        System.clearProperty("examine.db.url");
        FileUtils.deleteQuietly(dataDir);
    }

    private static <T> T bean(Class<T> type) {
        return ConfigUtil.get().getBean(type);
    }

    private static Authentication login(String user, String pwd) {
        AuthenticationManager mgr = context.getBean("authenticationManager", AuthenticationManager.class);
        return mgr.authenticate(new UsernamePasswordAuthenticationToken(user, pwd));
    }

    private static void assertRefused(String user, String pwd) {
        try {
            login(user, pwd);
            fail(user + "/" + pwd + " must be refused");
        } catch (BadCredentialsException expected) {
            // refused
        }
    }

    private static boolean isAdmin(Authentication authn) {
        return AuthorityUtils.authorityListToSet(authn.getAuthorities()).contains(Roles.ROLE_ADMIN.name());
    }

    @Test
    public void job1HttpSettingsAndProxyCredentialsAreSavedAndSetOnOutgoingConduits() throws Exception {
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
        HTTPConduit conduit = new HTTPConduit(bean(Bus.class), ei);
        Message msg = new MessageImpl();
        Exchange ex = new ExchangeImpl();
        ex.setOutMessage(msg);
        ex.setConduit(conduit);
        msg.setExchange(ex);
        HttpClientPolicyInterceptor policyInterceptor = new HttpClientPolicyInterceptor();
        context.getAutowireCapableBeanFactory().autowireBean(policyInterceptor);
        policyInterceptor.handleMessage(msg);
        new ProxyAuthConfigInterceptor().handleMessage(msg);

        assertEquals("127.0.0.1", conduit.getClient().getProxyServer());
        assertEquals(23101, conduit.getClient().getProxyServerPort());
        assertEquals("pu", conduit.getProxyAuthorization().getUserName());
        assertEquals("pp", conduit.getProxyAuthorization().getPassword());
    }

    @Test
    public void job2ProfileUpdateChangesDetailsAndPassword() throws Exception {
        UserService svc = bean(UserService.class);
        svc.createUser("pat", "old", null, "Pat", null, false);
        svc.updateUser("pat", "new", true, "pat@example.test", "pat@127.0.0.1", "Pat P", "Org");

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
    public void job3CreatedUserLogsInAdminRoleIsGrantedAndRemovedAndDeletedUserIsRefused() throws Exception {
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

        bean(UserDetailsManager.class).deleteUser("sam");
        assertRefused("sam", "pw");
        assertFalse(svc.isUserExists("sam"));
    }

    @Test
    public void userNamesAreUnique() throws Exception {
        bean(UserService.class).createUser("uno", "pw", null, null, null, false);
        try {
            bean(UserService.class).createUser("uno", "other", null, null, null, true);
            fail("a second user of the same name must be refused");
        } catch (UserAlreadyExistsException expected) {
            // refused
        }
        login("uno", "pw");
    }

    @Test
    public void job4SavedSmtpSettingsSendATestMailWithTheirCredentials() throws Exception {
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
        assertEquals("smtppw", saved.getSmtpPassword());
        EmailSender sender = new EmailSender();
        sender.setServerConfig(saved);
        sender.send(new String[] {"someone@example.test"}, new TestMessageProvider());
        sink.close();

        assertTrue(sink.lines.toString(), sink.lines.contains("smtpuser") && sink.lines.contains("smtppw"));
        assertTrue(sink.lines.contains("To: someone@example.test"));
    }

    @Test
    public void job5JabberSettingsAreSavedAndAnUnreachableServerIsReported() throws Exception {
        JabberConfig cfg = new JabberConfig();
        cfg.setHost("127.0.0.1");
        cfg.setPort(freePort());
        cfg.setUsername("examine");
        cfg.setPassword("xpw");
        cfg.setTLSEnabled(false);
        bean(JabberConfigManager.class).saveConfig(cfg);
        JabberConfig saved = bean(JabberConfigManager.class).getConfig();
        assertEquals("xpw", saved.getPassword());
        assertEquals(cfg.getPort(), saved.getPort());

        try {
            new TestJabberClient().sendTestMessage("alice@127.0.0.1",
                    new com.branevel.examine.domain.messaging.xmpp.TestMessageProvider(), saved);
            fail("nothing listens on the port");
        } catch (XMPPException expected) {
            // shown to the user in an error dialog
        }
    }

    @Test
    public void job6EndedSessionIsListedAndItsUserIsLoggedOut() throws Exception {
        SessionRegistry registry = bean(SessionRegistry.class);
        registry.registerNewSession("s-zoe", "zoe");
        SessionInfo info = null;
        for (SessionInfo i : bean(SessionsManager.class).getSessionsInfo()) {
            if ("s-zoe".equals(i.getSessionId())) {
                info = i;
            }
        }
        assertNotNull(info);
        assertEquals(SessionInfo.Status.ACTIVE, info.getStatus());

        bean(SessionsManager.class).expireSession(info);

        // zoe's next request
        MockHttpServletRequest req = new MockHttpServletRequest("GET", "/");
        req.setSession(new MockHttpSession(new MockServletContext(), "s-zoe"));
        MockHttpServletResponse res = new MockHttpServletResponse();
        MockFilterChain chain = new MockFilterChain();
        new ConcurrentSessionFilter(registry, "/login?expired").doFilter(req, res, chain);
        assertEquals("/login?expired", res.getRedirectedUrl());
        assertEquals(null, chain.getRequest());
    }

    @Test
    public void job8HeaderLinksComeFromTheSettingsAndVersionInfoIsThere() throws Exception {
        AboutHelperBean about = bean(AboutHelperBean.class);
        assertEquals("about:blank", about.getSupportUrl());
        assertEquals("about:blank", about.getReportBugUrl());
        assertEquals("about:blank", about.getFeedbackUrl());
        assertNotNull(getClass().getResource("/misc/version.properties"));
        assertNotNull(getClass().getResource("/misc/attribution.txt"));
    }

    private static int freePort() throws Exception {
        ServerSocket s = new ServerSocket(0);
        int port = s.getLocalPort();
        s.close();
        return port;
    }

    /** A local SMTP server taking one mail with AUTH LOGIN; keeps the decoded lines. */
    static class SmtpSink extends Thread {
        final ServerSocket server;
        final int port;
        final List<String> lines = new ArrayList<String>();

        SmtpSink() throws Exception {
            server = new ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1"));
            port = server.getLocalPort();
            setDaemon(true);
            start();
        }

        @Override
        public void run() {
            try {
                Socket s = server.accept();
                BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), "US-ASCII"));
                PrintWriter out = new PrintWriter(s.getOutputStream(), true);
                out.print("220 sink\r\n");
                out.flush();
                boolean data = false;
                String line;
                while ((line = in.readLine()) != null) {
                    if (data) {
                        synchronized (lines) {
                            lines.add(line);
                        }
                        if (".".equals(line)) {
                            data = false;
                            out.print("250 queued\r\n");
                        }
                    } else if (line.startsWith("EHLO")) {
                        out.print("250-sink\r\n250 AUTH LOGIN\r\n");
                    } else if (line.startsWith("AUTH LOGIN")) {
                        out.print("334 VXNlcm5hbWU6\r\n");
                        out.flush();
                        lines.add(new String(java.util.Base64.getDecoder().decode(in.readLine()), "US-ASCII"));
                        out.print("334 UGFzc3dvcmQ6\r\n");
                        out.flush();
                        lines.add(new String(java.util.Base64.getDecoder().decode(in.readLine()), "US-ASCII"));
                        out.print("235 ok\r\n");
                    } else if (line.startsWith("DATA")) {
                        data = true;
                        out.print("354 go\r\n");
                    } else if (line.startsWith("QUIT")) {
                        out.print("221 bye\r\n");
                        out.flush();
                        break;
                    } else {
                        out.print("250 ok\r\n");
                    }
                    out.flush();
                }
                s.close();
            } catch (Exception e) {
                lines.add("sink error " + e);
            }
        }

        void close() throws Exception {
            join(5000);
            server.close();
        }
    }
}
