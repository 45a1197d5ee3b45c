/*
 * Integration tests that start the application's Spring context, publish an echo SOAP service over
 * HTTP (SOAP 1.1 and 1.2) and JMS on its own CXF bus, build one project from echo.wsdl, then edit,
 * save, reopen and run its scenarios through the wired ScenarioExecutionService. start builds all
 * shared static state once: context, broker, service bus, base URL and project. Every test reads
 * the project and scenarios back through the service beans, so nothing works until start has
 * finished. newScenario and jmsScenario add scenarios to that project, received installs a
 * one-shot capture on a service endpoint, and run waits at most 60 seconds for a result.
 */
package com.branevel.examine.domain.soap.scenario;

import static com.branevel.examine.TestApp.first;
import static com.branevel.examine.TestApp.freePort;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.branevel.examine.ExamineApp;
import com.branevel.examine.TestApp;
import com.branevel.examine.config.ConfigUtil;
import com.branevel.examine.domain.http.Attachment;
import com.branevel.examine.domain.http.HTTPAuthType;
import com.branevel.examine.domain.http.HttpAuthInfo;
import com.branevel.examine.domain.http.ProtocolHeader;
import com.branevel.examine.domain.http.SSLInfo;
import com.branevel.examine.domain.soap.Protocol;
import com.branevel.examine.domain.soap.jms.JMSConstants;
import com.branevel.examine.domain.soap.jms.JmsConfig;
import com.branevel.examine.domain.soap.projects.CreateProjectInfo;
import com.branevel.examine.domain.soap.projects.SoapProject;
import com.branevel.examine.domain.soap.projects.SoapProjectsService;
import com.branevel.examine.domain.security.keystore.KeyStoreManager;
import com.branevel.examine.domain.security.keystore.KeyStoreUtil;
import com.branevel.examine.domain.soap.request.SoapRequest;
import com.branevel.examine.ui.projects.soap.http.HttpConfigTabSheet;
import com.branevel.examine.ui.projects.soap.jms.JmsConfigTabSheet;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import com.vaadin.ui.CheckBox;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import javax.jms.DeliveryMode;
import javax.jms.TextMessage;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.xml.namespace.QName;

import org.apache.activemq.ActiveMQConnectionFactory;
import org.apache.activemq.broker.BrokerService;
import org.apache.commons.io.FileUtils;
import org.apache.cxf.Bus;
import org.apache.cxf.BusFactory;
import org.apache.cxf.jaxws.EndpointImpl;
import org.apache.cxf.message.Message;
import org.apache.cxf.phase.AbstractPhaseInterceptor;
import org.apache.cxf.phase.Phase;
import org.apache.cxf.transport.jms.JMSConfigFeature;
import org.apache.cxf.transport.jms.JMSConfiguration;
import org.apache.cxf.transport.jms.JMSMessageHeadersType;
import org.apache.cxf.transport.jms.JMSPropertyType;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.web.context.support.XmlWebApplicationContext;

/**
 * SOAP scenarios through the application's Spring configuration (in-memory H2):
 * scenarios of a project built from soap/echo.wsdl, saved and run by the wired
 * ScenarioExecutionService against EchoProvider on 127.0.0.1 (HTTP) and on an embedded ActiveMQ
 * broker (JMS).
 */
public class SoapScenariosTest {

    /**
     * Namespace used for the binding and operation QNames looked up in the project built from
     * echo.wsdl, and for the hand-written response of the HTTPS test.
     */
    private static final String NS = EchoProvider.NS;

    private static XmlWebApplicationContext context;
    private static File dataDir;
    private static ExamineApp app;
    private static Bus serviceBus;
    private static BrokerService broker;
    private static String base;
    private static SoapProject project;
    /**
     * Kept so received can add capture interceptors to the SOAP 1.1 HTTP endpoint.
     */
    private static EndpointImpl http11;
    /**
     * Kept so received can add capture interceptors to the JMS endpoint.
     */
    private static EndpointImpl jmsEcho;

    @BeforeClass
    public static void start() throws Exception {
        // The context must run before startApp and before any ConfigUtil.get() bean lookup in the
        // helpers.
        TestApp.startContext("examine-soap-run");
        context = TestApp.context();
        dataDir = TestApp.dataDir();
        app = TestApp.startApp("admin");

        broker = new BrokerService();
        broker.setBrokerName("soapscenarios");
        broker.setPersistent(false);
        broker.setUseJmx(false);
        broker.start();

        // The thread's current default bus is saved (false: none is created) and put back after
        // publishing, so later code on this thread sees the application's bus again while the echo
        // endpoints live on serviceBus.
        Bus appBus = BusFactory.getThreadDefaultBus(false);
        serviceBus = BusFactory.newInstance().createBus();
        base = "http://127.0.0.1:" + freePort();
        http11 = EchoProvider.publish(serviceBus, "http", "EchoSoap11Port", base + "/echo11", null);
        EchoProvider.publish(serviceBus, "http", "EchoSoap12Port", base + "/echo12", null);
        JMSConfiguration jms = new JMSConfiguration();
        jms.setConnectionFactory(new ActiveMQConnectionFactory("vm://soapscenarios?create=false"));
        jms.setTargetDestination("echo.queue");
        JMSConfigFeature feature = new JMSConfigFeature();
        feature.setJmsConfig(jms);
        // The JMS endpoint gets its transport from the feature: requests arrive on echo.queue of
        // the embedded broker, the same destination and URL that jmsScenario sets.
        jmsEcho = EchoProvider.publish(serviceBus, "jms", "EchoSoap11Port", "jms://", feature);
        BusFactory.setThreadDefaultBus(appBus);

        // CreateProjectInfo takes a file path, so the classpath WSDL is copied into the data
        // directory first.
        File wsdl = new File(dataDir, "echo.wsdl");
        FileUtils.copyURLToFile(SoapScenariosTest.class.getResource("/soap/echo.wsdl"), wsdl);
        CreateProjectInfo info = new CreateProjectInfo("Echo", wsdl.getAbsolutePath());
        // With this property the project starts with generated scenarios, which scenario() finds
        // by name, such as "echo soap11" or "ping soap12".
        info.setProperties(Collections.<String, Object>singletonMap("create.scenarios.all.ops", Boolean.TRUE));
        project = projects().createAndSaveProject(info);
    }

    @AfterClass
    public static void stop() throws Exception {
        // The service bus goes down before the broker, so the JMS endpoint stops listening while
        // the broker still exists.
        serviceBus.shutdown(true);
        broker.stop();
        TestApp.stopApp(app);
    }

    @Test
    public void savedRequestSettingsAreWhatReopens() throws Exception {
        // Edits almost every saved request setting of one generated scenario, then reloads it by
        // id so each assertion checks what was stored, not the object in memory.
        SoapScenario sc = scenario("ping soap12");
        SoapRequest req = sc.getRequest();
        // The comment marker proves the edited envelope, not a regenerated one, came back.
        req.setRequestEnv(req.getRequestEnv().replace("<tns:ping", "<!-- edited --><tns:ping"));
        req.setEndpoint(base + "/other");
        req.getProtocolHeaders().addAll(ProtocolHeader.getHeadersMapAsList(Collections.singletonMap("X-Test", "v1")));
        req.getHttpConfig().setAuthEnabled(true);
        req.getHttpConfig().setAuthInfo(new HttpAuthInfo("bob", "pw", true, HTTPAuthType.BASIC));
        req.setAddressingEnabled(true);
        req.getAddressingInfo().setAction("urn:examine:test:echo:ping");
        req.getJmsConfig().setDestinationName("q1");
        req.getAttachments().getAttachments().add(attachment("note.txt", "a note"));
        scenarios().saveScenario(sc);

        SoapRequest again = scenarios().getScenario(sc.getId()).getRequest();
        assertTrue(again.getRequestEnv().contains("<!-- edited -->"));
        assertEquals(base + "/other", again.getEndpoint());
        assertEquals("v1", ProtocolHeader.getHeadersListAsMap(again.getProtocolHeaders()).get("X-Test"));
        assertEquals("bob", again.getHttpConfig().getAuthInfo().getUserName());
        assertTrue(again.isAddressingEnabled());
        assertEquals("urn:examine:test:echo:ping", again.getAddressingInfo().getAction());
        assertEquals("q1", again.getJmsConfig().getDestinationName());
        // attachment("note.txt", ...) gives the content id "note@test".
        assertEquals("note@test", again.getAttachments().getAttachments().iterator().next().getContentId());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void headerValuesStayAsTypedWithThreeEndpointsAfterSeveralSaves() throws Exception {
        SoapScenario sc = newScenario(Protocol.HTTP, "headers");
        // Together with the endpoint the WSDL gives, the list holds 3; the "?b" variant differs
        // only by its query.
        sc.getEndpoints().addAll(Arrays.asList(base + "/echo11", base + "/echo11?b")); // with the WSDL's: 3
        sc.getRequest().setEndpoint(base + "/echo11");
        Map<String, String> typed = new HashMap<String, String>();
        typed.put("X-Trace", "abc-123");
        // Stored with the space after the comma; the service sees "a,b" (asserted below), while
        // the saved value must stay as typed.
        typed.put("X-Multi", "a, b");
        sc.getRequest().getProtocolHeaders().addAll(ProtocolHeader.getHeadersMapAsList(typed));
        scenarios().saveScenario(sc);
        // Three reopen, display, update and save rounds: a header or endpoint changed by any round
        // would show in the assertions after the loop.
        for (int i = 0; i < 3; i++) { // reopen, show in the headers tab and save, as the editor does
            sc = scenarios().getScenario(sc.getId());
            HttpConfigTabSheet tabs = new HttpConfigTabSheet();
            tabs.display(sc);
            tabs.update(sc);
            scenarios().saveScenario(sc);
        }
        sc = scenarios().getScenario(sc.getId());
        assertEquals(3, sc.getEndpoints().size());
        assertEquals(typed, ProtocolHeader.getHeadersListAsMap(sc.getRequest().getProtocolHeaders()));

        // The capture is installed before the run, so it takes the headers of this scenario's
        // request.
        AtomicReference<Object> got = received(http11, Message.PROTOCOL_HEADERS);
        assertTrue(run(sc).isSuccess());
        // Message.PROTOCOL_HEADERS holds a map from header name to a list of values, hence the
        // unchecked cast.
        Map<String, List<String>> sent = (Map<String, List<String>>) got.get();
        assertEquals(Arrays.asList("abc-123"), sent.get("X-Trace"));
        assertEquals(Arrays.asList("a,b"), sent.get("X-Multi"));
    }

    @Test
    public void runsOverHttpsWithAnImportedTrustStoreAndHostNameCheck() throws Exception {
        // throwaway server key naming 127.0.0.1, imported as the user's keystore
        File jks = new File(dataDir, "tls.jks");
        Process keytool = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/keytool").getPath(),
            "-genkeypair", "-alias", "svc", "-keyalg", "RSA", "-dname", "CN=127.0.0.1", "-ext", "san=ip:127.0.0.1",
            "-validity", "2", "-storetype", "JKS", "-keystore", jks.getPath(), "-storepass", "secret", "-keypass", "secret").inheritIO().start();
        assertEquals(0, keytool.waitFor());
        KeyStoreManager ksMgr = ConfigUtil.get().getBean(KeyStoreManager.class);
        // Imported as admin's keystore; the scenario below points at the manager's stored copy,
        // not at tls.jks in the data directory.
        ksMgr.saveKeyStore(jks, "tls.jks", "secret", "admin");
        // The server uses the same JKS as its key material; null trust managers and random source
        // mean the defaults.
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(KeyStoreUtil.get().getKeyStore(jks, "secret".toCharArray()), "secret".toCharArray());
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(kmf.getKeyManagers(), null, null);
        // Port 0 lets the system pick a free port, read back when the endpoint is built.
        HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(tls));
        https.createContext("/", new HttpHandler() {
            public void handle(HttpExchange ex) throws IOException {
                // The handler ignores the request and always answers with a fixed SOAP 1.1
                // echoResponse carrying "over tls", so the test checks the TLS path rather than
                // the echo service.
                byte[] env = ("<s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\"><s:Body>"
                    + "<e:echoResponse xmlns:e=\"" + NS + "\"><e:text>over tls</e:text></e:echoResponse></s:Body></s:Envelope>").getBytes("UTF-8");
                ex.getResponseHeaders().add("Content-Type", "text/xml; charset=UTF-8");
                ex.sendResponseHeaders(200, env.length);
                ex.getResponseBody().write(env);
                ex.close();
            }
        });
        https.start();
        try {
            // what SSLComponent.update writes for the chosen trust store and "verify host name"
            SoapScenario sc = newScenario(Protocol.HTTP, "over https");
            SSLInfo ssl = new SSLInfo();
            ssl.setTrustStoreFilePath(ksMgr.getKeyStoreFile("admin", "tls.jks").getAbsolutePath());
            ssl.setTrustStorePwd(ksMgr.getUserKeyStore("admin", "tls.jks").getPassword());
            ssl.setVerifyHostName(true);
            sc.getRequest().getHttpConfig().setSslInfo(ssl);
            sc.getRequest().getHttpConfig().setSslEnabled(true);
            sc.getRequest().setEndpoint("https://127.0.0.1:" + https.getAddress().getPort() + "/echo");
            scenarios().saveScenario(sc);

            SoapScenarioExecutionResult result = run(sc);
            // The stored error is the assertion message, so a TLS failure shows its cause.
            assertTrue(String.valueOf(sc.getResponse().getError()), result.isSuccess());
            assertTrue(sc.getResponse().getResponseEnv(), sc.getResponse().getResponseEnv().contains("over tls"));
        } finally {
            // Stopped in finally with no delay, so the server is gone even when an assertion
            // fails.
            https.stop(0);
        }
    }

    @Test
    public void runsOverHttpWithSoap11And12() throws Exception {
        SoapScenario sc11 = scenario("echo soap11");
        sc11.getRequest().setEndpoint(base + "/echo11");
        // The attachment's content id becomes "a@test".
        sc11.getRequest().getAttachments().getAttachments().add(attachment("a.txt", "attached"));
        assertTrue(run(sc11).isSuccess());
        assertEquals(200, sc11.getResponse().getResponseCode());
        assertTrue(sc11.getResponse().getResponseEnv(), sc11.getResponse().getResponseEnv().contains("http 1.1: string"));
        // The response must carry two attachments and non-empty protocol headers.
        assertEquals(2, sc11.getResponse().getAttachments().getAttachments().size());
        assertFalse(sc11.getResponse().getProtocolHeaders().isEmpty());

        SoapScenario sc12 = scenario("echo soap12");
        sc12.getRequest().setEndpoint(base + "/echo12");
        assertTrue(run(sc12).isSuccess());
        assertTrue(sc12.getResponse().getResponseEnv(), sc12.getResponse().getResponseEnv().contains("http 1.2: string"));
    }

    @Test
    public void oneServiceRunsTwoScenariosExecutedBackToBackEachAsItself() throws Exception {
        SoapScenario echo = scenario("echo soap11");
        echo.getRequest().setEndpoint(base + "/echo11");
        SoapScenario ping = scenario("ping soap11");
        ping.getRequest().setEndpoint(base + "/echo11");
        ScenarioExecutionService service = ConfigUtil.get().getBean(ScenarioExecutionService.class);
        Future<SoapScenarioExecutionResult> first = service.execute(echo);
        Future<SoapScenarioExecutionResult> second = service.execute(ping);
        assertEquals("echo soap11", first.get(60, TimeUnit.SECONDS).getScenarioName());
        assertEquals("ping soap11", second.get(60, TimeUnit.SECONDS).getScenarioName());
        assertTrue(String.valueOf(echo.getResponse()), echo.getResponse().getResponseEnv().contains("http 1.1: string"));
    }

    @Test
    public void runsOverJmsThroughTheActiveMqJndiSettingsWithTheSavedReplyToQosAndProperties() throws Exception {
        SoapScenario sc = jmsScenario("over jms");
        JmsConfig jms = sc.getRequest().getJmsConfig();
        // Reply-to, delivery mode, time to live and properties are saved, and the run below uses
        // the reloaded scenario, so these values travel through storage.
        jms.setReplyToName("calc.replies");
        jms.setDeliveryMode(JmsConfig.DeliveryType.NON_PERSISTENT);
        jms.setTimeToLive(60000);
        jms.setJmsProperties(new HashMap<String, String>(Collections.singletonMap("Env", "test")));
        scenarios().saveScenario(sc);

        // Captures the JMS headers the CXF server side reads from the incoming request.
        AtomicReference<Object> got = received(jmsEcho, org.apache.cxf.transport.jms.JMSConstants.JMS_SERVER_REQUEST_HEADERS);
        SoapScenario saved = scenarios().getScenario(sc.getId());
        assertTrue(run(saved).isSuccess());
        assertTrue(saved.getResponse().getResponseEnv(), saved.getResponse().getResponseEnv().contains("jms 1.1: string"));
        JMSMessageHeadersType arrived = (JMSMessageHeadersType) got.get();
        assertEquals("calc.replies", arrived.getJMSReplyTo());
        assertEquals(DeliveryMode.NON_PERSISTENT, arrived.getJMSDeliveryMode());
        // Time to live is checked as expiration minus send time: sent at T with 60000 ms gives T +
        // 60000, difference 60000.
        assertEquals(60000, arrived.getJMSExpiration() - arrived.getJMSTimeStamp());
        String env = null;
        // Keeps the value of the last property named "Env"; it stays null when no such property
        // arrived.
        for (JMSPropertyType prop : arrived.getProperty()) {
            env = "Env".equals(prop.getName()) ? prop.getValue() : env;
        }
        assertEquals("test", env);
    }

    @Test
    public void bytesBoxShowsEachScenariosTypeAndUntickedSendsText() throws Exception {
        SoapScenario bytes = jmsScenario("bytes");
        bytes.getRequest().getJmsConfig().setMessageType(JmsConfig.MessageType.BYTES);
        scenarios().saveScenario(bytes);
        SoapScenario text = jmsScenario("text");
        scenarios().saveScenario(text);
        JmsConfigTabSheet tabs = new JmsConfigTabSheet();
        // The first CheckBox of the QoS tab is the box the test reads as the bytes message type.
        CheckBox box = first(tabs.getQosTab(), CheckBox.class);
        // One tab sheet shows a bytes scenario and then a text scenario; the box must follow each
        // scenario, ticked for the first and cleared for the second, not keep the earlier value.
        tabs.display(scenarios().getScenario(bytes.getId()));
        assertTrue((Boolean) box.getValue());
        text = scenarios().getScenario(text.getId());
        tabs.display(text);
        assertFalse("a text scenario shown after a bytes one", (Boolean) box.getValue());
        tabs.update(text);
        scenarios().saveScenario(text);
        assertEquals(JmsConfig.MessageType.TEXT, scenarios().getScenario(text.getId()).getRequest().getJmsConfig().getMessageType());

        bytes = scenarios().getScenario(bytes.getId());
        tabs.display(bytes);
        // Unticking the box for the bytes scenario and saving must switch it to text: the captured
        // request must be a TextMessage.
        box.setValue(false);
        tabs.update(bytes);
        scenarios().saveScenario(bytes);
        AtomicReference<Object> got = received(jmsEcho, org.apache.cxf.transport.jms.JMSConstants.JMS_REQUEST_MESSAGE);
        assertTrue(run(scenarios().getScenario(bytes.getId())).isSuccess());
        assertTrue(String.valueOf(got.get()), got.get() instanceof TextMessage);
    }

    @Test
    public void unreachableEndpointFailsTheRunAndKeepsTheError() throws Exception {
        SoapScenario sc = newScenario(Protocol.HTTP, "down");
        // Nothing in this test listens on this port, so the connection fails.
        sc.getRequest().setEndpoint("http://127.0.0.1:" + freePort() + "/echo11");

        SoapScenarioExecutionResult result = run(sc);
        assertFalse(result.isSuccess());
        assertNotNull(sc.getResponse().getError());
        // Even a failed run must return a response object and keep the error on the scenario's
        // response.
        assertNotNull(result.getResponse());
    }

    // --- helpers

    /** A new scenario of the echo operation of the SOAP 1.1 binding, added to the project. */
    private static SoapScenario newScenario(Protocol protocol, String name) throws Exception {
        // Looks up the echo operation of EchoSoap11Binding in the first service info of the
        // project; the protocol argument only selects the scenario's transport.
        org.apache.cxf.service.model.BindingOperationInfo op = project.getService().getServiceInfos().get(0)
            .getBinding(new QName(NS, "EchoSoap11Binding")).getOperation(new QName(NS, "echo"));
        // The scenario is saved first so it has an id, then added to a freshly loaded project and
        // the project saved, so the project's stored scenarios include it.
        SoapScenario sc = scenarios().saveScenario(scenarios().createScenario(new CreateSoapScenarioInfo(protocol, name, op)));
        SoapProject proj = projects().getProject(project.getId());
        proj.addScenario(sc);
        projects().saveProject(proj);
        // Returns a reloaded copy, so callers start from what was stored.
        return scenarios().getScenario(sc.getId());
    }

    /** A new JMS scenario that reaches the echo service through the ActiveMQ JNDI settings. */
    private static SoapScenario jmsScenario(String name) throws Exception {
        // Not saved here: callers that need the JMS settings stored must save the scenario
        // themselves.
        SoapScenario sc = newScenario(Protocol.JMS, name);
        JmsConfig jms = sc.getRequest().getJmsConfig();
        jms.setUseActiveMQ(true);
        jms.setInitialCtxFactoryName(JMSConstants.ACTIVEMQ_INITIAL_CTX_FACTORY);
        jms.setConnectionFactoryName(JMSConstants.ACTIVEMQ_CONNECTION_FACTORY);
        jms.setProviderUrl("vm://soapscenarios?create=false");
        jms.setDestinationName("echo.queue");
        // Receive timeout of 10000 ms.
        jms.setReceiveTimeout(10000);
        return sc;
    }

    /**
     * What the service's next incoming message carries under the key, as it arrives there. Each
     * interceptor has its own id: CXF keeps only the first of a phase's interceptors with one id.
     */
    private static AtomicReference<Object> received(EndpointImpl ep, final String key) {
        final AtomicReference<Object> got = new AtomicReference<Object>();
        // The identity hash of the new reference gives each call a fresh id, e.g.
        // "org.apache.cxf.message.Message.PROTOCOL_HEADERS@1234".
        String id = key + "@" + System.identityHashCode(got);
        // Added in the RECEIVE phase and never removed, so interceptors of earlier tests stay on
        // the endpoint.
        ep.getServer().getEndpoint().getInInterceptors().add(new AbstractPhaseInterceptor<Message>(id, Phase.RECEIVE) {
            public void handleMessage(Message m) {
                // compareAndSet keeps only the first value; if that message lacks the key, null is
                // written, the reference stays empty and the next message can fill it.
                got.compareAndSet(null, m.get(key));
            }
        });
        return got;
    }

    private static SoapScenarioExecutionResult run(SoapScenario sc) throws Exception {
        // Blocks at most 60 seconds; a timeout or failed execution throws and fails the test.
        return ConfigUtil.get().getBean(ScenarioExecutionService.class).execute(sc).get(60, TimeUnit.SECONDS);
    }

    private static SoapScenario scenario(String name) {
        // Reads the project again on each call and returns a freshly loaded copy of the first
        // scenario with that name; AssertionError when none matches.
        Collection<SoapScenario> all = projects().getProject(project.getId()).getScenarios();
        for (SoapScenario sc : all) {
            if (sc.getName().equals(name)) {
                return scenarios().getScenario(sc.getId());
            }
        }
        throw new AssertionError("no scenario " + name);
    }

    private static Attachment attachment(String name, String text) throws Exception {
        File file = new File(dataDir, name);
        FileUtils.writeStringToFile(file, text, "UTF-8");
        Attachment att = new Attachment();
        att.setFilePath(file.getAbsolutePath());
        att.setContentType("text/plain");
        // Content id is the name up to its first dot plus "@test": "note.txt" gives "note@test"; a
        // name without a dot makes substring throw.
        att.setContentId(name.substring(0, name.indexOf('.')) + "@test");
        att.setSize(file.length());
        return att;
    }

    private static SoapProjectsService projects() {
        // Looked up from the Spring context on every call, so it works only after start.
        return ConfigUtil.get().getBean(SoapProjectsService.class);
    }

    private static SoapScenarioService scenarios() {
        return ConfigUtil.get().getBean(SoapScenarioService.class);
    }
}
