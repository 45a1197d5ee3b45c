package com.branevel.examine.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.branevel.examine.TestApp;
import com.branevel.examine.domain.dao.ExamineUserDao;
import com.branevel.examine.domain.i18n.IMessageProvider;
import com.branevel.examine.domain.jobs.SchedulerManager;
import com.branevel.examine.domain.lic.LicenseManager;
import com.branevel.examine.domain.messaging.mail.EmailSender;
import com.branevel.examine.domain.messaging.mail.MailConfigManager;
import com.branevel.examine.domain.messaging.xmpp.JabberClient;
import com.branevel.examine.domain.messaging.xmpp.JabberConfigManager;
import com.branevel.examine.domain.policy.PolicyBuilder;
import com.branevel.examine.domain.policy.PolicyManager;
import com.branevel.examine.domain.projects.ProjectsService;
import com.branevel.examine.domain.rest.ResourceExecutionService;
import com.branevel.examine.domain.rest.ResourceRunner;
import com.branevel.examine.domain.rest.RestProjectsService;
import com.branevel.examine.domain.rest.RestResourceService;
import com.branevel.examine.domain.http.HttpConfigurer;
import com.branevel.examine.domain.http.ProxyAuthInfoService;
import com.branevel.examine.domain.schemas.SchemaInfoService;
import com.branevel.examine.domain.security.keystore.KeyStoreManager;
import com.branevel.examine.domain.soap.ServiceBuilder;
import com.branevel.examine.domain.soap.http.WSEndpointManager;
import com.branevel.examine.domain.soap.projects.SearchFilterService;
import com.branevel.examine.domain.soap.projects.SoapProjectBuilder;
import com.branevel.examine.domain.soap.projects.SoapProjectsService;
import com.branevel.examine.domain.soap.scenario.ScenarioExecutionService;
import com.branevel.examine.domain.soap.scenario.SoapScenarioRunner;
import com.branevel.examine.domain.soap.scenario.SoapScenarioService;
import com.branevel.examine.domain.soap.security.SecurityConfigManager;
import com.branevel.examine.domain.soap.security.sts.STSConfigManager;
import com.branevel.examine.domain.soap.security.sts.client.RequestorTokenConfig;
import com.branevel.examine.domain.soap.security.sts.client.STSClient;
import com.branevel.examine.domain.tests.TestSuiteManager;
import com.branevel.examine.domain.tests.job.TestSuiteCompletionService;
import com.branevel.examine.domain.tools.validation.ValidationScenarioService;
import com.branevel.examine.domain.tools.xslt.XsltInfoService;
import com.branevel.examine.domain.users.ExamineUser;
import com.branevel.examine.domain.users.Roles;
import com.branevel.examine.domain.users.UserService;
import com.branevel.examine.domain.users.UsersRetriever;
import com.branevel.examine.domain.users.session.SessionsManager;
import com.branevel.examine.domain.utils.io.FileUnpackerFactory;
import com.branevel.examine.domain.wsdl.HttpWsdlDefinitionBuilder;
import com.branevel.examine.domain.wsdl.WsdlPersister;
import com.branevel.examine.ui.common.AboutHelperBean;
import com.rits.cloning.Cloner;

import java.io.File;

import javax.sql.DataSource;

import org.apache.cxf.Bus;
import org.apache.cxf.ws.policy.PolicyEngineImpl;
import org.apache.cxf.wsdl.WSDLManager;
import org.dozer.Mapper;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.security.authentication.AuthenticationManager;
import org.springframework.security.authentication.BadCredentialsException;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.authentication.encoding.PasswordEncoder;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.authority.AuthorityUtils;
import org.springframework.security.core.session.SessionRegistry;
import org.springframework.security.provisioning.UserDetailsManager;
import org.springframework.web.context.support.XmlWebApplicationContext;

/**
 * Loads the application's own Spring configuration (as the web application does, with the webapp
 * directory as servlet context) over an in-memory H2 database.
 */
public class SpringConfigurationTest {

    private static XmlWebApplicationContext context;
    private static File dataDir;

    /** Every type the code fetches with ConfigUtil.get().getBean(X.class). */
    private static final Class<?>[] FETCHED_TYPES = {
        UserService.class, KeyStoreManager.class, SecurityConfigManager.class, TestSuiteManager.class,
        SoapScenarioService.class, PolicyManager.class, RestProjectsService.class, SchemaInfoService.class,
        RestResourceService.class, SoapProjectsService.class, ValidationScenarioService.class,
        XsltInfoService.class, SessionsManager.class, STSConfigManager.class, PolicyBuilder.class,
        LicenseManager.class, HttpConfigurer.class, FileUnpackerFactory.class, ExamineUserDao.class,
        WsdlPersister.class, WSEndpointManager.class, WSDLManager.class, UserDetailsManager.class,
        TestSuiteCompletionService.class, SoapScenarioRunner.class, SoapProjectBuilder.class,
        SessionRegistry.class, ServiceBuilder.class, SearchFilterService.class, SchedulerManager.class,
        ScenarioExecutionService.class, STSClient.class, ResourceRunner.class,
        ResourceExecutionService.class, RequestorTokenConfig.class, ProxyAuthInfoService.class,
        ProjectsService.class, PolicyEngineImpl.class, PasswordEncoder.class, Mapper.class,
        MailConfigManager.class, JabberConfigManager.class, JabberClient.class, IMessageProvider.class,
        HttpWsdlDefinitionBuilder.class, EmailSender.class, Cloner.class, Bus.class,
        AboutHelperBean.class, org.apache.cxf.ws.policy.PolicyBuilder.class
    };

    @BeforeClass
    public static void startContext() throws Exception {
        TestApp.startContext("examine-test");
        context = TestApp.context();
        dataDir = TestApp.dataDir();
    }

    @AfterClass
    public static void closeContext() throws Exception {
        TestApp.stopContext();
    }

    @Test
    public void adminAuthenticatesThroughTheAuthenticationManager() {
        AuthenticationManager authMgr = context.getBean("authenticationManager", AuthenticationManager.class);
        Authentication authn = authMgr.authenticate(new UsernamePasswordAuthenticationToken("admin", "admin"));

        assertTrue(authn.isAuthenticated());
        assertTrue(authn.getPrincipal() instanceof ExamineUser);
        ExamineUser admin = (ExamineUser) authn.getPrincipal();
        assertEquals("admin", admin.getUsername());
        assertTrue(AuthorityUtils.authorityListToSet(authn.getAuthorities()).contains(Roles.ROLE_ADMIN.name()));
        assertTrue(ConfigUtil.get().getBean(UserService.class).isAdmin(admin));
    }

    @Test
    public void userMadeThroughUserServiceLogsIn() throws Exception {
        UserService users = ConfigUtil.get().getBean(UserService.class);
        users.createUser("tester", "secret", "tester@example.org", "Tester", "Examine", false);
        assertTrue(new UsersRetriever().getUsers().contains("tester"));

        AuthenticationManager authMgr = context.getBean("authenticationManager", AuthenticationManager.class);
        Authentication authn = authMgr.authenticate(new UsernamePasswordAuthenticationToken("tester", "secret"));
        assertFalse(users.isAdmin((ExamineUser) authn.getPrincipal()));

        // the login writes the last-login time back (on another thread); the password must survive it
        Thread.sleep(1000);
        authn = authMgr.authenticate(new UsernamePasswordAuthenticationToken("tester", "secret"));
        assertNotNull(((ExamineUser) authn.getPrincipal()).getLastLoginTime());
    }

    @Test
    public void wrongPasswordIsRefused() {
        AuthenticationManager authMgr = context.getBean("authenticationManager", AuthenticationManager.class);
        try {
            authMgr.authenticate(new UsernamePasswordAuthenticationToken("admin", "wrong"));
            fail("a wrong password must be refused");
        } catch (BadCredentialsException expected) {
            // refused
        }
    }

    @Test
    public void startupEventRan() {
        assertTrue(LicenseManager.isInitialized());
        assertEquals(new File(dataDir, "users"), ConfigUtil.get().getBean(UserService.class).getBaseDir());
    }

    @Test
    public void beansTheCodeFetchesResolveThroughConfigUtil() {
        assertSame(context, ConfigUtil.get().getApplicationContext());
        for (Class<?> type : FETCHED_TYPES) {
            assertNotNull(type.getName(), ConfigUtil.get().getBean(type));
        }
        assertTrue(ConfigUtil.get().getBean("dataSource") instanceof DataSource);
        assertTrue(new UsersRetriever().getUsers().contains("admin"));
    }

    @Test
    public void beansWithPerCallStateAreNewEachTime() {
        Class<?>[] perCall = { ScenarioExecutionService.class, SoapScenarioRunner.class, ResourceRunner.class,
            TestSuiteCompletionService.class, STSClient.class, HttpWsdlDefinitionBuilder.class };
        for (Class<?> type : perCall) {
            assertNotSame(type.getName(), ConfigUtil.get().getBean(type), ConfigUtil.get().getBean(type));
        }
    }
}
