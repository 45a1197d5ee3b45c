package com.branevel.examine.license.server;

import com.branevel.examine.license.resources.LicenseResource;
import com.sun.jersey.api.container.grizzly2.GrizzlyServerFactory;
import com.sun.jersey.api.core.PackagesResourceConfig;
import com.sun.jersey.api.core.ResourceConfig;

import java.io.File;
import java.io.IOException;
import java.net.URI;

import javax.ws.rs.core.UriBuilder;

import org.apache.commons.lang.StringUtils;
import org.glassfish.grizzly.http.server.HttpHandler;
import org.glassfish.grizzly.http.server.HttpHandlerChain;
import org.glassfish.grizzly.http.server.HttpServer;
import org.glassfish.grizzly.http.server.StaticHttpHandler;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
* Main HTTP class to initialize and start the Grizzly Server. Grizzly server will allow
* licenses to be generated over the Web for end users and customers.
*
*/
public class Server {
    
    // Base URI the Grizzly HTTP server will listen on
    private final static int DEFAULT_PORT = 9998;
    public final static URI BASE_URI = UriBuilder.fromUri("http://0.0.0.0").port(getPort(DEFAULT_PORT)).build();
    
    private HttpServer httpServer;
    
    private String webPath = "./web";
    
    public static final Logger logger = LoggerFactory.getLogger(Server.class);
    
    /**
    * If you need to programatically control the server, the following methods need to be called:
    *
    * init
    *
    * shutdown
    *
    */
    public void init() throws IOException {
        startServer();
    }
    
    public void shutdown() {
        stopServer();
    }
    
    private static int getPort(int defaultPort) {
        String port = System.getenv("HTTP_PORT");
        if (null != port) {
            try{
                return Integer.parseInt(port);
            } catch (NumberFormatException e) {
                LoggerFactory.getLogger(Server.class).error("Could not parse HTTP_PORT env variable value; Defaulting to port 9998");
            }
        }
        return defaultPort;
    }
    
    /**
    * Starts Grizzly HTTP server exposing JAX-RS resources defined in this application.
    *
    * @return Grizzly HTTP server.
    */
    protected HttpServer startServer() throws IOException {
        System.out.println("Starting grizzly...");
        ResourceConfig rc = new PackagesResourceConfig(LicenseResource.class.getPackage().getName());
        httpServer = GrizzlyServerFactory.createHttpServer(BASE_URI, rc);
        configureServer(httpServer);
        return httpServer;
    }
    
    protected void configureServer(HttpServer server) {
        HttpHandler handler = server.getHttpHandler();
        if (handler instanceof HttpHandlerChain) {
            HttpHandlerChain chain = (HttpHandlerChain)handler;
            addStaticHttpHandler(chain);
        }
    }
    
    private void addStaticHttpHandler(HttpHandlerChain chain) {
        // check optional system property to configure web folder
        String webPathVal = System.getProperty("web.dir");
        if (StringUtils.isNotEmpty(webPathVal)) {
            logger.info("{} system property is set to {}", "web.dir", webPathVal);
            webPath = webPathVal;
        }
        
        File webDir = new File(webPath);
        logger.info("Web directory = {} ; Exists = {}", webDir.getAbsolutePath(), webDir.exists());
        if (!webDir.exists()) {
            logger.warn("!!!!!!!!! Web Directory Path '{}' is Invalid! web files may not be served !!!!!!!!!!",
                        webDir.getPath());
        }
        
        // We need to allow Grizzly to serve some static files for web UI
        chain.addHandler(new StaticHttpHandler(new String[] { webDir.getAbsolutePath() }), new String[] { "/web" });
        
    }
    
    protected void stopServer() {
        httpServer.stop();
    }
    
    public void setWebPath(String webPath) {
        this.webPath = webPath;
    }
        
}
