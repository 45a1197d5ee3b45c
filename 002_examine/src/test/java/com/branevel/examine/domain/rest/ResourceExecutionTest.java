package com.branevel.examine.domain.rest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.branevel.examine.TestApp;
import com.branevel.examine.config.ConfigUtil;
import com.branevel.examine.domain.http.Attachment;
import com.branevel.examine.domain.http.ProtocolHeader;
import com.branevel.examine.domain.http.SSLInfo;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.security.KeyStore;
import java.util.Collections;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.web.context.support.XmlWebApplicationContext;

/**
 * Running resources through the wired ResourceExecutionService against a REST service on
 * 127.0.0.1 that echoes what it received (over http, multipart and https).
 */
public class ResourceExecutionTest {

    private static XmlWebApplicationContext context;
    private static File dataDir;
    private static HttpServer server;
    private static String baseUrl;
    private static HttpHandler echo;
    private static volatile String received;

    @BeforeClass
    public static void start() throws Exception {
        TestApp.startContext("examine-rest-run");
        context = TestApp.context();
        dataDir = TestApp.dataDir();

        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", echo = new HttpHandler() {
            public void handle(HttpExchange ex) throws IOException {
                String echo = ex.getRequestMethod() + " " + ex.getRequestURI() + " x=" + ex.getRequestHeaders().get("X-Test")
                    + " body=" + IOUtils.toString(ex.getRequestBody(), "UTF-8");
                byte[] out = echo.getBytes("UTF-8");
                ex.getResponseHeaders().add("X-Served-By", "test");
                ex.sendResponseHeaders("POST".equals(ex.getRequestMethod()) ? 201 : 200, out.length);
                ex.getResponseBody().write(out);
                ex.close();
            }
        });
        // keeps the multipart body it got and answers with one part
        server.createContext("/mp", new HttpHandler() {
            public void handle(HttpExchange ex) throws IOException {
                received = IOUtils.toString(ex.getRequestBody(), "UTF-8");
                boolean parts = ex.getRequestHeaders().getFirst("Accept").contains("multipart");
                byte[] out = (parts ? "--B\r\nContent-Type: text/plain\r\nContent-ID: <echo>\r\n\r\nreply\r\n--B--\r\n" : "plain").getBytes("UTF-8");
                ex.getResponseHeaders().add("Content-Type", parts ? "multipart/mixed; boundary=B" : "text/plain");
                ex.sendResponseHeaders(200, out.length);
                ex.getResponseBody().write(out);
                ex.close();
            }
        });
        server.start();
        baseUrl = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @AfterClass
    public static void stop() {
        server.stop(0);
        TestApp.stopContext();
    }

    @Test
    public void runsGetOfSubResourceAndPostOfRootResource() throws Exception {
        RestResource orders = new RestResourceBuilder().buildRootResource("orders", baseUrl, "/api/orders", HttpMethod.POST);
        orders.setContentType("application/json");
        orders.getRequest().setBody("{\"qty\":3}");
        RestResource order = new RestResourceBuilder().buildSubResource(orders, "order", "{id}", HttpMethod.GET);
        order.getParamValues().put("id", "42");
        order.getRequest().getHeaders().addAll(ProtocolHeader.getHeadersMapAsList(Collections.singletonMap("X-Test", "v1")));

        RestExecutionResult got = run(order);
        assertTrue(got.isSuccess());
        assertEquals(200, order.getResponse().getStatusCode());
        assertEquals("GET /api/orders/42 x=[v1] body=", order.getResponse().getBody());
        assertTrue(ProtocolHeader.getHeadersListAsMap(order.getResponse().getHeaders()).containsValue("test"));
        assertEquals("/api/orders/42", got.getResourceUri());

        RestExecutionResult posted = run(orders);
        assertTrue(posted.isSuccess());
        assertEquals(201, posted.getResponse().getStatusCode());
        assertEquals("POST /api/orders x=null body={\"qty\":3}", posted.getResponse().getBody());
    }

    @Test
    public void subResourceWithABareQueryFlagIsRun() throws Exception {
        RestResource orders = new RestResourceBuilder().buildRootResource("orders", baseUrl, "/api/orders", HttpMethod.GET);
        RestResource order = new RestResourceBuilder().buildSubResource(orders, "order", "{id}?verbose", HttpMethod.GET);
        order.getParamValues().put("id", "42");

        RestExecutionResult got = run(order);
        assertTrue(got.getResponse().getBody(), got.isSuccess());
        assertTrue(order.getResponse().getBody(), order.getResponse().getBody().startsWith("GET /api/orders/42?verbose"));
    }

    @Test
    public void formPostSendsTheFormValues() throws Exception {
        RestResource form = new RestResourceBuilder().buildRootResource("form", baseUrl, "/f", HttpMethod.POST);
        form.setContentType("application/x-www-form-urlencoded");
        form.getRequest().getFormParamValues().put("color", "red");

        run(form);
        assertEquals("POST /f x=null body=color=red", form.getResponse().getBody());
    }

    @Test
    public void unreachableServiceFailsTheRunAndShowsTheCause() throws Exception {
        RestResource res = new RestResourceBuilder().buildRootResource("down", "http://127.0.0.1:" + TestApp.freePort(), "/x", HttpMethod.GET);

        RestExecutionResult got = run(res);
        assertFalse(got.isSuccess());
        assertTrue(got.getResponse().isError());
        assertTrue(got.getResponse().getBody(), got.getResponse().getBody().contains("Connect"));
    }

    @Test
    public void multipartRunSendsTheAttachmentsAndShowsOnlyThisRunsResponseAttachments() throws Exception {
        File file = new File(dataDir, "note.txt");
        FileUtils.writeStringToFile(file, "hello attachment", "UTF-8");
        Attachment att = new Attachment();
        att.setFilePath(file.getAbsolutePath());
        att.setContentId("note1");
        RestResource up = new RestResourceBuilder().buildRootResource("up", baseUrl, "/mp", HttpMethod.POST);
        up.setContentType("multipart/mixed");
        up.setAcceptType("multipart/mixed");
        up.getRequest().setBody("root text");
        up.getRequest().getAttachmentsInfo().getAttachments().add(att);

        assertTrue(run(up).isSuccess());
        assertTrue(received, received.contains("root text") && received.contains("Content-ID: <note1>")
            && received.contains("hello attachment"));
        Set<Attachment> parts = up.getResponse().getAttachmentsInfo().getAttachments();
        assertEquals(1, parts.size());
        Attachment part = parts.iterator().next();
        assertEquals("echo", part.getContentId());
        assertEquals("reply", FileUtils.readFileToString(new File(part.getFilePath()), "UTF-8"));
        FileUtils.deleteQuietly(new File(part.getFilePath()));

        // a reply without parts shows no attachments of the run before
        up.setAcceptType("*/*");
        assertTrue(run(up).isSuccess());
        assertEquals("plain", up.getResponse().getBody());
        assertTrue(up.getResponse().getAttachmentsInfo().getAttachments().isEmpty());
    }

    @Test
    public void httpsRunFollowsTrustStoreHostNameAndUntrustedCertSettings() throws Exception {
        // throwaway server key for CN=localhost, so 127.0.0.1 does not match its name
        File ks = new File(dataDir, "server.jks");
        Process keytool = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/keytool").getPath(),
            "-genkeypair", "-alias", "svc", "-keyalg", "RSA", "-dname", "CN=localhost", "-validity", "2",
            "-storetype", "JKS", "-keystore", ks.getPath(), "-storepass", "secret", "-keypass", "secret").inheritIO().start();
        assertEquals(0, keytool.waitFor());
        KeyStore store = KeyStore.getInstance("JKS");
        FileInputStream in = new FileInputStream(ks);
        store.load(in, "secret".toCharArray());
        in.close();
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(store, "secret".toCharArray());
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(kmf.getKeyManagers(), null, null);
        HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(tls));
        https.createContext("/", echo);
        https.start();
        try {
            RestResource res = new RestResourceBuilder().buildRootResource("tls", "https://127.0.0.1:" + https.getAddress().getPort(), "/s", HttpMethod.GET);
            SSLInfo ssl = new SSLInfo();
            ssl.setTrustStoreFilePath(ks.getPath());
            ssl.setTrustStorePwd("secret");
            res.getRequest().getHttpConfig().setSslInfo(ssl);
            res.getRequest().getHttpConfig().setSslEnabled(true);

            RestExecutionResult got = run(res);
            assertTrue(got.getResponse().getBody(), got.isSuccess());
            assertEquals("GET /s x=null body=", res.getResponse().getBody());

            // the trusted certificate names another host: the check fails the run, and the
            // status and headers of the run before are not shown with the failure
            ssl.setVerifyHostName(true);
            assertFalse(run(res).isSuccess());
            assertTrue(res.getResponse().getBody(), res.getResponse().getBody().contains("hostname"));
            assertEquals(0, res.getResponse().getStatusCode());
            assertTrue(res.getResponse().getHeaders().isEmpty());

            // without the trust store only accepting untrusted certificates lets it through
            ssl.setVerifyHostName(false);
            ssl.setTrustStoreFilePath(null);
            assertFalse(run(res).isSuccess());
            ssl.setAcceptUntrustedServerCerts(true);
            assertEquals(200, run(res).getResponse().getStatusCode());
            assertFalse(res.getResponse().isError());
        } finally {
            https.stop(0);
        }
    }

    private static RestExecutionResult run(RestResource res) throws Exception {
        RestResource root = res;
        while (root.getParentResource() != null) {
            root = root.getParentResource();
        }
        if (root.getRestProject() == null) {
            // as in the application, a resource runs as the owner of its project
            new RestProject("p").addResource(root);
            root.getRestProject().getProjectDetail().setOwner("admin");
        }
        return ConfigUtil.get().getBean(ResourceExecutionService.class).execute(res).get(30, TimeUnit.SECONDS);
    }
}
