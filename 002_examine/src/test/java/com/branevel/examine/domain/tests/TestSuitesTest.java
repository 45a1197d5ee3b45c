/*
 * Integration tests that start the application context once, run a loopback HTTP server that
 * answers every request with the same XML document, and then drive test suites through the manager
 * bean. The suite tests cover creation, name uniqueness, adding and removing cases, renaming,
 * deletion, Quartz schedules and mail notification through an SMTP sink. Assertions are also
 * evaluated directly against a hand-built inbound CXF message from received(), and several UI
 * tests click through components and dialogs in a session bound as admin. The context, data
 * directory, server and base URL are static fields set by start() and used by the tests and
 * helpers. Admin is the default run-as user, and a test that switches user restores admin in a
 * finally block.
 */
package com.branevel.examine.domain.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.branevel.examine.ExamineApp;
import com.branevel.examine.SmtpSink;
import com.branevel.examine.TestApp;
import com.branevel.examine.config.ConfigUtil;
import com.branevel.examine.domain.dao.TestAssertionDao;
import com.branevel.examine.domain.exceptions.DuplicateTestSuiteException;
import com.branevel.examine.domain.jobs.SchedulerManager;
import com.branevel.examine.domain.messaging.mail.MailConfigManager;
import com.branevel.examine.domain.messaging.mail.MailServerConfig;
import com.branevel.examine.domain.rest.HttpMethod;
import com.branevel.examine.domain.rest.RestExecutionResult;
import com.branevel.examine.domain.rest.RestProject;
import com.branevel.examine.domain.rest.RestProjectsService;
import com.branevel.examine.domain.rest.RestResource;
import com.branevel.examine.domain.rest.RestResourceBuilder;
import com.branevel.examine.domain.rest.RestResourceService;
import com.branevel.examine.domain.schemas.SchemaInfo;
import com.branevel.examine.domain.schemas.SchemaInfoService;
import com.branevel.examine.domain.soap.scenario.SoapScenarioExecutionResult;
import com.branevel.examine.domain.soap.tests.SoapTestCase;
import com.branevel.examine.domain.soap.tests.assertions.AssertSoapFault;
import com.branevel.examine.domain.soap.tests.assertions.AssertValidSoapResponse;
import com.branevel.examine.domain.soap.tests.assertions.Soap11FaultDetail;
import com.branevel.examine.domain.tests.assertions.AssertHttpHeader;
import com.branevel.examine.domain.tests.assertions.AssertHttpResponseCode;
import com.branevel.examine.domain.tests.assertions.AssertResponseContains;
import com.branevel.examine.domain.tests.assertions.AssertResponseTimeValue;
import com.branevel.examine.domain.tests.assertions.AssertSchemaValidity;
import com.branevel.examine.domain.tests.assertions.AssertXPathResult;
import com.branevel.examine.domain.tests.assertions.AssertXQueryResult;
import com.branevel.examine.domain.users.UserService;
import com.branevel.examine.domain.users.UserUtils;
import com.branevel.examine.ui.projects.soap.scenario.xml.XPathDialog;
import com.branevel.examine.ui.tests.asserts.AssertXPathComponent;
import com.branevel.examine.ui.tests.asserts.fault.AssertSoapFaultComponent;
import com.branevel.examine.ui.tests.asserts.fault.FaultConfigDialog;
import com.branevel.examine.ui.tests.notification.NotificationTab;
import com.rits.cloning.Cloner;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.vaadin.ui.CheckBox;
import com.vaadin.ui.OptionGroup;
import com.vaadin.ui.TextField;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.xml.namespace.QName;
import javax.xml.soap.MessageFactory;
import javax.xml.soap.MimeHeaders;
import javax.xml.soap.SOAPMessage;

import org.apache.commons.io.IOUtils;
import org.apache.cxf.binding.soap.SoapMessage;
import org.apache.cxf.message.Exchange;
import org.apache.cxf.message.ExchangeImpl;
import org.apache.cxf.message.Message;
import org.apache.cxf.message.MessageImpl;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.quartz.Trigger;
import org.quartz.TriggerKey;
import org.springframework.web.context.support.XmlWebApplicationContext;

/**
 * Test suites, their assertions, schedules, results and notifications through the wired
 * TestSuiteManager and the Quartz scheduler, against a REST service and an SMTP sink on 127.0.0.1.
 */
public class TestSuitesTest {

    /**
     * A SOAP 1.1 fault envelope whose fault code is Client in the envelope namespace; the tests
     * pair it with response code 500.
     */
    private static final String FAULT = "<s:Envelope xmlns:s='http://schemas.xmlsoap.org/soap/envelope/'><s:Body>"
        + "<s:Fault><faultcode>s:Client</faultcode><faultstring>bad echo</faultstring></s:Fault></s:Body></s:Envelope>";
    /**
     * An echo response whose body holds a text element "hi" in the urn:echo namespace; the XPath,
     * XQuery and contains assertions all look for that text.
     */
    private static final String ECHO = "<s:Envelope xmlns:s='http://schemas.xmlsoap.org/soap/envelope/'><s:Body>"
        + "<e:echoResponse xmlns:e='urn:echo'><e:text>hi</e:text></e:echoResponse></s:Body></s:Envelope>";

    private static XmlWebApplicationContext context;
    private static File dataDir;
    private static HttpServer server;
    /**
     * Includes the port the OS picked for the local server; restTestCases builds every REST
     * resource against it.
     */
    private static String baseUrl;

    @BeforeClass
    public static void start() throws Exception {
        TestApp.startContext("examine-suites");
        context = TestApp.context();
        dataDir = TestApp.dataDir();
        // Every test starts as admin; the scheduled-mail test switches to its own user and
        // switches back in finally.
        UserUtils.setRunAsUser("admin");

        // Port 0 lets the OS choose a free port, and backlog 0 takes the system default; the
        // server listens on loopback only.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            public void handle(HttpExchange ex) throws IOException {
                // Every path and method gets this same 200 response, so each root resource
                // receives item 1 with text apple. The XPath assertions expect that text, and any
                // assertion that expects 404 fails against it.
                byte[] out = "<items><item id='1'>apple</item></items>".getBytes("UTF-8");
                ex.getResponseHeaders().add("Content-Type", "application/xml");
                // The declared length equals the body size, so the client reads exactly these
                // bytes before close() ends the exchange.
                ex.sendResponseHeaders(200, out.length);
                ex.getResponseBody().write(out);
                ex.close();
            }
        });
        server.start();
        // The port is read only after start(), once the OS has bound the socket.
        baseUrl = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @AfterClass
    public static void stop() {
        // Zero means the server stops at once, without waiting for open exchanges.
        server.stop(0);
        TestApp.stopContext();
    }

    @Test
    public void suitesAreCreatedRenamedFilledEmptiedAndDeleted() {
        // Two saved REST resources, a and b, in project Store; the suite holds their test cases.
        RestTestCaseHolder h = restTestCases("Store", "a", "b");
        TestSuite suite = manager().createTestSuite("Nightly", TestSuiteType.REST);
        try {
            // Same name but a different suite type is still refused, so uniqueness does not depend
            // on the type.
            manager().createTestSuite("Nightly", TestSuiteType.SOAP);
            fail("suite names are unique per user");
        } catch (DuplicateTestSuiteException expected) {
            // refused
        }
        manager().addTestCase(suite.getId(), h.cases.get(0));
        // addTestCase returns the updated suite, and the second call's result already holds both
        // cases, so the first result can be dropped.
        suite = manager().addTestCase(suite.getId(), h.cases.get(1));
        assertEquals(2, suite.getTestCases().size());

        suite = manager().removeTestCases(suite.getId(), Collections.singletonList(h.cases.get(0)));
        // Counted on a fresh read from the manager so the persisted state is checked, not only the
        // returned object.
        assertEquals(1, manager().getTestSuite(suite.getId()).getTestCases().size());

        suite.setName("Weekly");
        // After the rename is saved, the old name no longer resolves and the new one does.
        manager().saveTestSuite(suite);
        assertNull(manager().getTestSuite("Nightly"));
        assertNotNull(manager().getTestSuite("Weekly"));

        manager().deleteTestSuites(Collections.singletonList(manager().getTestSuite("Weekly")));
        assertNull(manager().getTestSuite("Weekly"));
        // Deleting the suite leaves the REST resource behind, because the resource service still
        // finds it by id.
        assertNotNull(ConfigUtil.get().getBean(RestResourceService.class).getResource(h.resources.get(0).getId()));
    }

    @Test
    public void scheduledRunsExecuteEveryCaseRecordResultsAndMailTheOwner() throws Exception {
        SmtpSink sink = new SmtpSink();
        // Mail settings point at the local sink, with 5-second connect and read timeouts so a
        // stuck sink cannot hang the test for long.
        MailServerConfig cfg = new MailServerConfig();
        cfg.setHost("127.0.0.1");
        cfg.setPort(sink.port);
        cfg.setFromAddress("examine@example.test");
        cfg.setConnectTimeout(5000);
        cfg.setReadTimeout(5000);
        ConfigUtil.get().getBean(MailConfigManager.class).saveConfig(cfg);
        // While the test runs as this user, the suite and schedule belong to them, so awaitState
        // searches their suites and the notification goes to their address.
        ConfigUtil.get().getBean(UserService.class).createUser("owner9", "pw", "owner9@example.test", "Owner", "Nine", false);
        UserUtils.setRunAsUser("owner9");
        try {
            RestTestCaseHolder h = restTestCases("Shop", "items");
            AssertXPathResult xpath = new AssertXPathResult();
            // Compares the item's text with apple, so this assertion passes against the server's
            // fixed document.
            xpath.setXpath("/items/item[@id='1']='apple'");
            RestResource items = h.resources.get(0);
            items.getTestCase().addAssertion(xpath);
            AssertHttpResponseCode code = new AssertHttpResponseCode();
            code.setCondition(TestCondition.EQ);
            // The server always answers 200, so this EQ 404 check fails, and each run has one
            // passing and one failing assertion.
            code.setResponseCode(404);
            items.getTestCase().addAssertion(code);
            // The saved resource is used from here on, and its test case is the one added to the
            // suite.
            items = ConfigUtil.get().getBean(RestResourceService.class).saveResource(items);
            TestSuite suite = manager().createTestSuite("Hourly", TestSuiteType.REST);
            TestSuiteNotificationConfig notify = new TestSuiteNotificationConfig();
            notify.setSendMail(true);
            suite.setNotificationConfig(notify);
            suite.addTestCase(items.getTestCase());
            suite = manager().saveTestSuite(suite);

            // The test expects two runs from this schedule, while the status test with 0 in the
            // same place reads a single run.
            TestScheduleInfo simple = new TestScheduleInfo("twice", "owner9", 1, 1);
            manager().addScheduleToTestSuite(suite.getId(), simple);
            // Polls until the schedule reports COMPLETED, or fails after about 15 seconds.
            TestScheduleInfo done = awaitState(simple.getScheduleName(), ExecutionState.COMPLETED);

            assertEquals(2, done.getRunData().size());
            assertNotNull(done.getEndTime());
            for (ScheduleRunData run : done.getRunData()) {
                // The suite has one case, so each run carries one result with its two assertions.
                ExecutionResult result = run.getResults().iterator().next();
                assertEquals(2, result.getAsserts().size());
                for (TestAssertion a : result.getAsserts()) {
                    // The class name is the failure message; only the XPath assertion may succeed.
                    assertEquals(a.getClass().getSimpleName(), a instanceof AssertXPathResult, a.isSuccess());
                }
            }
            sink.close();
            // The captured SMTP lines must name the owner as recipient and report both runs.
            String mail = sink.lines.toString();
            assertTrue(mail, mail.contains("To: owner9@example.test"));
            assertTrue(mail, mail.contains("Number of runs: 2"));
        } finally {
            // Restores admin even if an assertion above failed, so later tests still find admin's
            // suites.
            UserUtils.setRunAsUser("admin");
        }
    }

    @Test
    public void cronScheduleIsPausedResumedAndDeleted() throws Exception {
        TestSuite suite = manager().createTestSuite("Cron", TestSuiteType.REST);
        // A Quartz cron that fires once a year, so it does not fire during the test and its
        // trigger stays NORMAL until paused.
        TestScheduleInfo cron = new TestScheduleInfo("yearly", "admin", "0 0 0 1 1 ?");
        manager().addScheduleToTestSuite(suite.getId(), cron);
        SchedulerManager sch = ConfigUtil.get().getBean(SchedulerManager.class);
        // The key is the schedule name with the user name as group.
        TriggerKey key = TriggerKey.triggerKey("yearly", "admin");
        assertEquals(Trigger.TriggerState.NORMAL, sch.getScheduler().getTriggerState(key));

        // Paused and resumed through SchedulerManager, but checked against the Quartz scheduler's
        // own trigger state.
        sch.pauseTrigger("yearly", "admin");
        assertEquals(Trigger.TriggerState.PAUSED, sch.getScheduler().getTriggerState(key));
        sch.resumeTrigger("yearly", "admin");
        assertEquals(Trigger.TriggerState.NORMAL, sch.getScheduler().getTriggerState(key));

        // The schedule is read back from the stored suite before deletion; deleting it removes
        // both the Quartz trigger and the suite's schedule entry.
        TestScheduleInfo stored = manager().getTestSuite(suite.getId()).getSchedules().iterator().next();
        manager().deleteTestSchedule(suite.getId(), stored);
        assertNull(sch.getScheduler().getTrigger(key));
        assertTrue(manager().getTestSuite(suite.getId()).getSchedules().isEmpty());
    }

    @Test
    public void assertionsJudgeAReceivedMessage() throws Exception {
        // 40 ms between the request and response timestamps, code 200, the X-Echo header and the
        // echo body.
        Message echo = received(ECHO, 200, 40);
        assertTrue(new AssertValidSoapResponse().evaluate(echo));
        assertFalse(new AssertSoapFault().evaluate(echo));
        assertTrue(new AssertResponseContains(false, "<e:text>hi</e:text>").evaluate(echo));
        // "te.t>bye" matches nothing in the body, whether the dot is read literally or as any
        // character, so the check fails.
        assertFalse(new AssertResponseContains(true, "te.t>bye").evaluate(echo));

        AssertXPathResult xpath = new AssertXPathResult();
        xpath.setXpath("//e:text='hi'");
        // Binds the e prefix to urn:echo so //e:text resolves to the echo text.
        xpath.setNamespaceMap(Collections.singletonMap("e", "urn:echo"));
        assertTrue(xpath.evaluate(echo));

        AssertHttpHeader header = new AssertHttpHeader();
        header.setHeaderName("X-Echo");
        header.setHeaderValue("echoed");
        header.setCondition(TestCondition.EQ);
        // received() sets X-Echo to "echoed", so EQ passes; NOT_CONTAINS fails because the value
        // contains itself.
        assertTrue(header.evaluate(echo));
        header.setCondition(TestCondition.NOT_CONTAINS);
        assertFalse(header.evaluate(echo));

        AssertHttpResponseCode code = new AssertHttpResponseCode();
        code.setCondition(TestCondition.EQ);
        code.setResponseCode(200);
        assertTrue(code.evaluate(echo));

        AssertResponseTimeValue time = new AssertResponseTimeValue();
        time.setCondition(TestCondition.LT);
        // With 40 ms recorded: LT 30 is false (40 is not below 30), and LT 50 below is true.
        time.setMilliSeconds(30);
        assertFalse(time.evaluate(echo));
        time.setMilliSeconds(50);
        assertTrue(time.evaluate(echo));
    }

    @Test
    public void xqueryAssertionComparesTheOutputAndABadQueryOnlyFailsTheAssertion() throws Exception {
        AssertXQueryResult xq = new AssertXQueryResult();
        xq.setXquery("declare namespace e='urn:echo'; <r>{string(//e:text)}</r>");
        // The query yields <r>hi</r>, yet the test expects a match with the spaced text, so the
        // comparison must tolerate whitespace around the text.
        xq.setExpectedResult("<r> hi </r>");
        assertTrue(xq.evaluate(received(ECHO, 200, 1)));

        // Unparseable XQuery must come back as a false result rather than an exception, or this
        // test would error instead of fail.
        xq.setXquery("this is ( not xquery");
        assertFalse(xq.evaluate(received(ECHO, 200, 1)));
    }

    @Test
    public void storedSoapFaultAssertionStillChecksTheFaultCode() throws Exception {
        Soap11FaultDetail detail = new Soap11FaultDetail();
        // Stored with fault code Server and read back through the DAO; the FAULT envelope carries
        // Client, so the stored assertion fails.
        detail.setFaultCode(new QName("http://schemas.xmlsoap.org/soap/envelope/", "Server"));
        AssertSoapFault assertFault = new AssertSoapFault();
        assertFault.setDetail(detail);
        TestAssertionDao dao = ConfigUtil.get().getBean(TestAssertionDao.class);
        AssertSoapFault stored = (AssertSoapFault) dao.readByPrimaryKey(dao.save(assertFault).getId());

        assertFalse(stored.evaluate(received(FAULT, 500, 1)));
        // The same instance is saved again with Client, and the reloaded copy now matches the
        // envelope's fault code.
        detail.setFaultCode(new QName("http://schemas.xmlsoap.org/soap/envelope/", "Client"));
        stored = (AssertSoapFault) dao.readByPrimaryKey(dao.save(assertFault).getId());
        assertTrue(stored.evaluate(received(FAULT, 500, 1)));
    }

    @Test
    public void evaluatedFaultAndSchemaAssertionsAreRecordedInTheRunResult() throws Exception {
        Soap11FaultDetail detail = new Soap11FaultDetail();
        // The fault assertion matches the Client fault, and the schema assertion has no schemas;
        // only the first is expected to succeed.
        detail.setFaultCode(new QName("http://schemas.xmlsoap.org/soap/envelope/", "Client"));
        AssertSoapFault fault = new AssertSoapFault();
        fault.setDetail(detail);
        TestCase tc = new SoapTestCase("echo");
        tc.addAssertion(fault);
        tc.addAssertion(new AssertSchemaValidity());
        ExecutionResult result = new SoapScenarioExecutionResult();
        Message msg = received(FAULT, 500, 1);
        // Marked inbound, with the test case and the result stored on the exchange under their
        // class names, where the interceptor looks them up.
        msg.put(Message.INBOUND_MESSAGE, Boolean.TRUE);
        msg.getExchange().put(TestCase.class.getName(), tc);
        msg.getExchange().put(ExecutionResult.class.getName(), result);

        // Created through the autowiring factory so the interceptor gets its dependencies; it must
        // put both evaluated assertions into the result.
        context.getAutowireCapableBeanFactory().createBean(TestCaseVerificationInterceptor.class).handleMessage(msg);
        assertEquals(2, result.getAsserts().size());
        for (TestAssertion a : result.getAsserts()) {
            assertEquals(a.getClass().getSimpleName(), a instanceof AssertSoapFault, a.isSuccess());
        }
    }

    @Test
    public void soapAssertionsReadTheParsedResponseAndLeaveItWhole() throws Exception {
        Message echo = received(ECHO, 200, 1);
        // Drains the raw stream first; the assertions below must still work from the parsed
        // SOAPMessage.
        IOUtils.toString(echo.getContent(InputStream.class)); // read by the SOAP reader before the assertions
        // No schema is attached, so schema validity fails, while the contains and XQuery checks
        // still see the whole body.
        assertFalse(new AssertSchemaValidity().evaluate(echo));
        assertTrue(new AssertResponseContains(false, "<e:text>hi</e:text>").evaluate(echo));
        AssertXQueryResult xq = new AssertXQueryResult();
        xq.setXquery("declare namespace e='urn:echo'; <r>{string(//e:text)}</r>");
        xq.setExpectedResult("<r>hi</r>");
        assertTrue(xq.evaluate(echo));
    }

    @Test
    public void aRunResultKeepsACopyOfASchemaAssertionOnTheUploadedSchema() {
        SchemaInfo xsd = new SchemaInfo();
        xsd.setName("echo.xsd");
        xsd.setUserName("admin");
        // The schema file comes from the test data directory.
        xsd.setSchemaFilePath(new File(dataDir, "echo.xsd").getPath());
        AssertSchemaValidity schema = new AssertSchemaValidity();
        schema.addSchema(ConfigUtil.get().getBean(SchemaInfoService.class).saveSchemaInfo(xsd));
        TestAssertionDao dao = ConfigUtil.get().getBean(TestAssertionDao.class);
        // The saved assertion is deep-cloned by the Cloner bean, and the null id below makes the
        // next save store a separate row.
        TestAssertion copy = ConfigUtil.get().getBean(Cloner.class).deepClone(dao.save(schema));
        copy.setId(null); // as TestCaseVerificationInterceptor records it in the run's result
        // The reloaded copy must still reference the one uploaded schema.
        assertEquals(1, ((AssertSchemaValidity) dao.readByPrimaryKey(dao.save(copy).getId())).getSchemas().size());
    }

    @Test
    public void xpathMadeInTheDialogWithoutNamespacesPassesAndFailsInTheSameSession() throws Exception {
        // Binds a UI session as admin; unbind in finally releases it even when an assertion fails.
        ExamineApp app = TestApp.bind("admin");
        try {
            // local-name() tests need no namespace map; the first path finds the echo text
            // element, the second finds nothing.
            for (String xp : new String[] {"//*[local-name()='text']", "//*[local-name()='nosuch']"}) {
                AssertXPathComponent comp = new AssertXPathComponent();
                TestApp.button(comp, "Configure").click();
                XPathDialog dlg = TestApp.window(XPathDialog.class);
                TestApp.first(dlg, TextField.class).setValue(xp);
                TestApp.button(dlg, "OK").click();
                // The expected result is whether the path names 'text': true for the first path,
                // false for the second.
                assertEquals(xp, xp.contains("'text'"), comp.getAssertion().evaluate(received(ECHO, 200, 1)));
            }
        } finally {
            TestApp.unbind(app);
        }
    }

    @Test
    public void faultDialogSetsTheDetailOfItsOwnAssertionAndIgnoreClearsIt() throws Exception {
        ExamineApp app = TestApp.bind("admin");
        try {
            AssertSoapFaultComponent mine = new AssertSoapFaultComponent();
            // A second component that is never edited; its detail must stay null to show the
            // dialog changes only its own assertion.
            AssertSoapFaultComponent other = new AssertSoapFaultComponent();
            TestApp.button(mine, "Edit").click();
            FaultConfigDialog dlg = TestApp.window(FaultConfigDialog.class);
            // Choosing SOAP 1.1 and confirming without a fault code still leaves a non-null detail
            // on the edited assertion.
            TestApp.first(dlg, OptionGroup.class).select(FaultConfigDialog.LBL_SOAP11);
            TestApp.button(dlg, "OK").click(); // no fault code chosen
            assertNotNull(((AssertSoapFault) mine.getAssertion()).getDetail());
            assertNull(((AssertSoapFault) other.getAssertion()).getDetail());

            TestApp.button(mine, "Edit").click();
            dlg = TestApp.window(FaultConfigDialog.class);
            // Choosing ignore and confirming clears the detail again.
            TestApp.first(dlg, OptionGroup.class).select(FaultConfigDialog.LBL_IGNORE);
            TestApp.button(dlg, "OK").click();
            assertNull(((AssertSoapFault) mine.getAssertion()).getDetail());
        } finally {
            TestApp.unbind(app);
        }
    }

    @Test
    public void notificationTabShowsNoSettingsOfThePreviousSuiteAndUpdateSavesOnlyWhatIsTicked() throws Exception {
        ExamineApp app = TestApp.bind("admin");
        try {
            TestSuite set = manager().createTestSuite("Notified", TestSuiteType.REST);
            TestSuiteNotificationConfig cfg = new TestSuiteNotificationConfig();
            cfg.setSendMail(true);
            cfg.setSendIM(true);
            cfg.setAdditionalRecipients("ops@example.test");
            set.setNotificationConfig(cfg);
            // This suite has mail, IM and an extra recipient, while the next one has no
            // notification settings.
            set = manager().saveTestSuite(set);
            TestSuite plain = manager().createTestSuite("Unnotified", TestSuiteType.REST);
            NotificationTab tab = new NotificationTab();
            tab.loadData(set.getId());
            // The same tab loads the configured suite and then the plain one; every box must be
            // unticked and the recipient field empty, so nothing carries over.
            tab.loadData(plain.getId());
            for (CheckBox box : TestApp.all(tab, CheckBox.class)) {
                assertFalse(box.getCaption(), box.booleanValue());
            }
            assertEquals("", TestApp.first(tab, TextField.class).getValue());

            // Only the mail box is ticked, so after Update the plain suite stores mail on, IM off
            // and an empty recipient list.
            TestApp.button(tab, "Send email").setValue(true);
            TestApp.button(tab, "Update").click();
            TestSuiteNotificationConfig saved = manager().getTestSuite(plain.getId()).getNotificationConfig();
            assertTrue(saved.isSendMail());
            assertFalse(saved.isSendIM());
            assertEquals("", saved.getAdditionalRecipients());
        } finally {
            TestApp.unbind(app);
        }
    }

    @Test
    public void aScheduledRunShowsFailureWhenAnAssertionFailedAndSuccessWhenAllPassed() throws Exception {
        RestTestCaseHolder h = restTestCases("Status", "good", "bad");
        TestSuite suite = manager().createTestSuite("Status", TestSuiteType.REST);
        for (RestResource res : h.resources) {
            AssertHttpResponseCode code = new AssertHttpResponseCode();
            code.setCondition(TestCondition.EQ);
            // good expects 200 and passes; bad expects 404 and fails, because the server always
            // answers 200.
            code.setResponseCode("good".equals(res.getName()) ? 200 : 404);
            res.getTestCase().addAssertion(code);
            suite.addTestCase(ConfigUtil.get().getBean(RestResourceService.class).saveResource(res).getTestCase());
        }
        suite = manager().saveTestSuite(suite);
        manager().addScheduleToTestSuite(suite.getId(), new TestScheduleInfo("status", "admin", 0, 1));

        // The first run data entry is read; the suite has two cases, so it must hold two results.
        ScheduleRunData run = awaitState("status", ExecutionState.COMPLETED).getRunData().iterator().next();
        assertEquals(2, run.getResults().size());
        for (ExecutionResult result : run.getResults()) {
            String name = ((RestExecutionResult) result).getResourceName();
            // A result counts as successful only when all its assertions passed, so only good
            // succeeds.
            assertEquals(name, "good".equals(name), result.isSuccess());
        }
    }

    /** An inbound message as the runner hands it to the assertions. */
    private static Message received(String xml, int code, long millis) throws Exception {
        // Builds the message by hand; no network is involved.
        SoapMessage msg = new SoapMessage(new MessageImpl());
        Exchange ex = new ExchangeImpl();
        msg.setExchange(ex);
        // The two timestamps differ by millis, which the response-time tests read as the response
        // time: 40 passes LT 50 and fails LT 30.
        ex.put("request.out.timestamp", 1000L);
        ex.put("response.in.timestamp", 1000L + millis);
        // Empty MIME headers; the body is parsed straight from the XML bytes.
        SOAPMessage soap = MessageFactory.newInstance().createMessage(new MimeHeaders(),
            new ByteArrayInputStream(xml.getBytes("UTF-8")));
        msg.setContent(SOAPMessage.class, soap);
        // The raw stream wraps a fresh byte array, so reading it, as one test does, leaves the
        // parsed SOAPMessage untouched.
        msg.setContent(InputStream.class, new ByteArrayInputStream(xml.getBytes("UTF-8")));
        msg.put(Message.RESPONSE_CODE, code);
        // One protocol header with a single value, which the header assertions compare against.
        msg.put(Message.PROTOCOL_HEADERS, Collections.singletonMap("X-Echo", Arrays.asList("echoed")));
        return msg;
    }

    private static TestScheduleInfo awaitState(String name, ExecutionState state) throws Exception {
        // 150 polls 100 ms apart give about 15 seconds before the AssertionError below fails the
        // test.
        for (int i = 0; i < 150; i++) {
            // Only the current user's suites are searched, so a schedule must be awaited while
            // running as its owner.
            for (TestSuite s : manager().getTestSuitesForUser(UserUtils.getCurrentUser())) {
                for (TestScheduleInfo info : s.getSchedules()) {
                    // A schedule matches only when both its name and its current state agree; the
                    // first match is returned.
                    if (name.equals(info.getScheduleName()) && info.getCurrentState() == state) {
                        return info;
                    }
                }
            }
            Thread.sleep(100);
        }
        throw new AssertionError(name + " never reached " + state);
    }

    private static TestSuiteManager manager() {
        // Looked up from the context on each call, so every test sees the same bean from the
        // running context.
        return ConfigUtil.get().getBean(TestSuiteManager.class);
    }

    /**
     * The resources and their test cases share the order of the root names given to restTestCases,
     * so index 0 is the first name.
     */
    static class RestTestCaseHolder {
        final List<RestResource> resources = new CopyOnWriteArrayList<RestResource>();
        final List<TestCase> cases = new CopyOnWriteArrayList<TestCase>();
    }

    /** A saved REST project with one root resource per name, on the local service. */
    private static RestTestCaseHolder restTestCases(String project, String... roots) {
        // The project is saved under the current user before any resource is added.
        RestProjectsService projects = ConfigUtil.get().getBean(RestProjectsService.class);
        RestResourceService resources = ConfigUtil.get().getBean(RestResourceService.class);
        String user = UserUtils.getCurrentUser();
        RestProject proj = new RestProject(project);
        proj.getProjectDetail().setOwner(user);
        projects.saveProject(proj, user);
        RestTestCaseHolder h = new RestTestCaseHolder();
        for (String root : roots) {
            // One GET root resource per name, at /name on the local server.
            RestResource res = new RestResourceBuilder().buildRootResource(root, baseUrl, "/" + root, HttpMethod.GET);
            proj.addResource(res);
            // The saved copy is kept, since later steps use its id.
            h.resources.add(resources.saveResource(res));
        }
        // Saves the project again once all its resources are attached.
        projects.updateProject(proj);
        for (RestResource res : h.resources) {
            // Each test case is read back by the resource's id, so the cases are the stored ones.
            h.cases.add(resources.getResource(res.getId()).getTestCase());
        }
        return h;
    }
}
