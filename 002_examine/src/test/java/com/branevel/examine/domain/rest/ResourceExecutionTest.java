package com.branevel.examine.domain.rest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.branevel.examine.config.ConfigUtil;
import com.branevel.examine.domain.http.ProtocolHeader;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.core.io.FileSystemResourceLoader;
import org.springframework.mock.web.MockServletContext;
import org.springframework.web.context.support.XmlWebApplicationContext;

/**
 * Job 5: running resources through the wired ResourceExecutionService against a REST service on
 * 127.0.0.1 that echoes what it received.
 */
public class ResourceExecutionTest {

    private static XmlWebApplicationContext context;
    private static File dataDir;
    private static HttpServer server;
    private static String baseUrl;

    @BeforeClass
    public static void start() throws Exception {
        dataDir = Files.createTempDirectory("examine-rest-run").toFile();
        System.setProperty("examine.data.dir", dataDir.getAbsolutePath());
        System.setProperty("examine.db.url", "jdbc:h2:mem:examine-rest-run;DB_CLOSE_DELAY=-1");
        context = new XmlWebApplicationContext();
        context.setServletContext(new MockServletContext("src/main/webapp", new FileSystemResourceLoader()));
        context.setConfigLocation("classpath:spring/applicationContext.xml");
        context.refresh();

        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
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
        server.start();
        baseUrl = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @AfterClass
    public static void stop() {
        server.stop(0);
        context.close();
        System.clearProperty("examine.data.dir");
        System.clearProperty("examine.db.url");
        FileUtils.deleteQuietly(dataDir);
    }

    @Test
    public void job5RunsGetOfSubResourceAndPostOfRootResource() throws Exception {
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
    public void formPostSendsTheFormValues() throws Exception {
        RestResource form = new RestResourceBuilder().buildRootResource("form", baseUrl, "/f", HttpMethod.POST);
        form.setContentType("application/x-www-form-urlencoded");
        form.getRequest().getFormParamValues().put("color", "red");

        run(form);
        assertEquals("POST /f x=null body=color=red", form.getResponse().getBody());
    }

    @Test
    public void unreachableServiceFailsTheRunAndShowsTheCause() throws Exception {
        ServerSocket free = new ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1"));
        int port = free.getLocalPort();
        free.close();
        RestResource res = new RestResourceBuilder().buildRootResource("down", "http://127.0.0.1:" + port, "/x", HttpMethod.GET);

        RestExecutionResult got = run(res);
        assertFalse(got.isSuccess());
        assertTrue(got.getResponse().isError());
        assertTrue(got.getResponse().getBody(), got.getResponse().getBody().contains("Connect"));
    }

    private static RestExecutionResult run(RestResource res) throws Exception {
        return ConfigUtil.get().getBean(ResourceExecutionService.class).execute(res).get(30, TimeUnit.SECONDS);
    }
}
