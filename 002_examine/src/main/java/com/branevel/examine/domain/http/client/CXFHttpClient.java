/*
 * Sends one HTTP GET through a CXF HTTPConduit that is either built here or supplied, for a fixed
 * address. Callers set the address, config and observer, then call init. init creates the conduit
 * if none was injected and applies authentication, client policy, proxy authentication and, for
 * https addresses, TLS. invoke then sends the request, and the response reaches the observer. The
 * three configurers come from Spring autowiring when matching beans exist, or from the setters,
 * and each step is skipped when its configurer or config is absent.
 */
package com.branevel.examine.domain.http.client;

import com.branevel.examine.config.ConfigUtil;
import com.branevel.examine.domain.http.HttpAuthConfigurer;
import com.branevel.examine.domain.http.HttpAuthInfo;
import com.branevel.examine.domain.http.HttpConfig;
import com.branevel.examine.domain.http.HttpConfigurer;
import com.branevel.examine.domain.http.ProxyAuthConfigurer;
import com.branevel.examine.domain.http.SSLConfigurer;
import com.branevel.examine.domain.http.SSLInfo;
import com.branevel.examine.domain.i18n.I18nHelper;
import com.branevel.examine.domain.security.keystore.KeyStoreUtil;

import java.io.File;
import java.io.IOException;
import java.security.KeyStore;

import org.apache.cxf.Bus;
import org.apache.cxf.message.Message;
import org.apache.cxf.message.MessageImpl;
import org.apache.cxf.service.model.EndpointInfo;
import org.apache.cxf.transport.MessageObserver;
import org.apache.cxf.transport.http.HTTPConduit;
import org.apache.cxf.transports.http.configuration.HTTPClientPolicy;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * CXF style http client.  Uses semantics similar to that of the usual CXF
 * http client.  Here we have a customized configuration facility.  Allows for
 * option to use Spring configurated CXF HTTP configurers.
 */
public class CXFHttpClient {
    
    public static final Logger log = LoggerFactory.getLogger(CXFHttpClient.class);
    
    /**
     * Source of the auth and SSL settings; when null, both of those steps are skipped.
     */
    HttpConfig config;
    String address;
    MessageObserver observer;
    
    // Optionally provided
    HTTPConduit conduit;
    /**
     * When null, getBus looks up the Bus bean through ConfigUtil.
     */
    Bus bus;
    
    // If autowirable
    @Autowired(required=false)
    HttpConfigurer httpConfigurer; 
    
    @Autowired(required=false)
    HttpAuthConfigurer authConfigurer;
    
    @Autowired(required=false)
    ProxyAuthConfigurer proxyAuthConfigurer;
    
    /**
     * Sets up the http conduit
     * @throws IOException
     */
    public void init() throws IOException {
        
        // address must be set before init. It is stored on the EndpointInfo and tested for the
        // https prefix below, which throws a NullPointerException if it is null.
        EndpointInfo epInfo = new EndpointInfo();
        epInfo.setAddress(address);
        
        // An injected conduit is reused and reconfigured on every init call rather than replaced.
        if (conduit == null) {
            conduit = new HTTPConduit(getBus(), epInfo);
        }
        
        configureHTTPAuth(conduit);
        setupHttpClientPolicy(conduit);
        configureProxyAuth(conduit);
        
        if (address.startsWith("https://")) {
            configureSSL(conduit);
        }
    }
    
    /**
     * Sends a GET request through the conduit
     * 
     * @throws IOException
     */
    public void invoke() throws IOException {
        // invoke needs init to have run first, because conduit is otherwise null unless it was
        // injected.
        Message message = new MessageImpl();
        message.put(Message.HTTP_REQUEST_METHOD, "GET");
        
        conduit.prepare(message);
        
        // The observer is attached before close, which sends the request, so it is in place when
        // the response is handled.
        conduit.setMessageObserver(observer);
        conduit.close(message);
    }
    
    public void setBus(Bus bus) {
        this.bus = bus;
    }
    
    protected Bus getBus() {
        // An explicitly set bus takes precedence. Otherwise the Bus bean is fetched from
        // ConfigUtil on each call.
        return bus != null ? bus : ConfigUtil.get().getBean(Bus.class);
    }
    
    /**
     * Applies auth only when config exists, auth is enabled, auth info is present and an auth
     * configurer was injected. In every other case the conduit's auth settings are left unchanged.
     */
    protected void configureHTTPAuth(HTTPConduit conduit) {
        if (config != null) {
            
            if (config.isAuthEnabled()) {
                HttpAuthInfo authInfo = config.getAuthInfo();
                
                if (authInfo != null) {
                    if (authConfigurer != null) {
                        authConfigurer.configure(conduit, authInfo);
                    }
                }
            }
        }
    }
    
    protected void configureProxyAuth(HTTPConduit conduit) {
        if (proxyAuthConfigurer != null) {
            proxyAuthConfigurer.configure(conduit);
        }
    }
    
    /**
     * Without an httpConfigurer the conduit keeps its own policy. If the configurer returns null,
     * a default HTTPClientPolicy is installed instead.
     */
    protected void setupHttpClientPolicy(HTTPConduit conduit) {
        if (httpConfigurer != null) {
            HTTPClientPolicy clientPolicy = httpConfigurer.getHttpSettings();
            if (clientPolicy == null) {
                clientPolicy = new HTTPClientPolicy();
            }
            conduit.setClient(clientPolicy);
        }
    }
    
    /**
     * Needs a config with SSL enabled and a non-null SSLInfo, and creates a new SSLConfigurer on
     * each call.
     */
    protected void configureSSL(HTTPConduit conduit) {
        if (config != null) {
            if (config.isSslEnabled()) {
                SSLInfo sslInfo = config.getSslInfo();
                if (sslInfo != null) {
                    log.debug(I18nHelper.str("setting.up.ssl.tls.configuration.for.httpconduit"));
                    SSLConfigurer sslConfigurer = new SSLConfigurer();
                    sslConfigurer.configure(conduit, sslInfo);
                }
            }
        }
    }
    
    /**
     * Returns null if the file does not exist; loading is delegated to KeyStoreUtil.
     */
    protected KeyStore getKeyStore(String keyStoreFilePath, char[] ksPwd) {
        KeyStore ks = null;
        File ksFile = new File(keyStoreFilePath);
        if (ksFile.exists()) {
            ks = KeyStoreUtil.get().getKeyStore(ksFile, ksPwd);
        }
        return ks;
    }

    public void setConfig(HttpConfig config) {
        this.config = config;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setObserver(MessageObserver observer) {
        this.observer = observer;
    }

    public void setConduit(HTTPConduit conduit) {
        this.conduit = conduit;
    }

    public void setAuthConfigurer(HttpAuthConfigurer authConfigurer) {
        this.authConfigurer = authConfigurer;
    }

    public void setProxyAuthConfigurer(ProxyAuthConfigurer proxyAuthConfigurer) {
        this.proxyAuthConfigurer = proxyAuthConfigurer;
    }

    public void setHttpConfigurer(HttpConfigurer httpConfigurer) {
        this.httpConfigurer = httpConfigurer;
    }
}
