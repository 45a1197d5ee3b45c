/*
 * Fetches a resource by HTTP GET with Apache HttpClient, configured from an HttpClientConfig. The
 * constructor calls init, which flattens the config into a string-keyed map of credentials, loaded
 * key and trust stores, passwords and flags. HttpClientFactory reads that map under the same keys.
 * Each getResponse call asks the factory for a newly built client and returns the response body
 * stream.
 */
package com.branevel.examine.domain.http.client;

import com.branevel.examine.domain.i18n.I18nHelper;
import com.branevel.examine.domain.security.keystore.KeyStoreUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * HttpClient which wraps DefaultHttpClient.  It configures it for 
 * basic Auth, Client SSL Auth and Server SSL Auth.  It can also use a
 * lax trust manager (i.e.  trusts everything) for the SSL connection.
 * <p>
 * Only manually configured ssl support is in place so far.  This class
 * makes no attempt to pick up JVM specific proxy or ssl settings.
 */
@Deprecated
public class HttpClient {

    /**
     * The keys written here must match those HttpClientFactory reads, and each value must have the
     * type it is cast to there.
     */
    Map<String, Object> params;
    
    private static final String DEFAULT_KEYSTORE_TYPE = "JKS";
    
    HttpClientConfig config;
    
    private HttpClientFactory clientFactory;
    
    private static final Logger log = LoggerFactory.getLogger(HttpClient.class);
    
    /**
     * With no config the map stays empty, so the factory returns a plain DefaultHttpClient with no
     * auth or SSL setup.
     */
    public HttpClient() {
        this(null);
    }

    public HttpClient(HttpClientConfig config) {
        this.config = config;
        init();
    }

    public void init() {
        // A new map is created on each call, and the factory below is rebuilt from it.
        params = new HashMap<String, Object>();
        
        if (config != null) {
            // Credentials are added only as a pair: if either one is empty, both are left out.
            if (StringUtils.isNotEmpty(config.userName) 
                    && StringUtils.isNotEmpty(config.password)) {
    
                params.put("http.username", config.userName);
                params.put("http.password", config.password);
            }
    
            // Only a store whose file exists and that loads as non-null is put in the map. A
            // missing file leaves the key out without any error.
            if (StringUtils.isNotEmpty(config.keyStoreFilePath)) {
                KeyStore ks = getKeystore(config.keyStoreFilePath, config.keyStorePwd);
                if (ks != null) {
                    params.put("https.keystore", ks);
                }
            }
    
            // The key store password is added even when no key store was loaded. The trust store
            // password is used only to load the store and is never passed on.
            if (StringUtils.isNotEmpty(config.keyStorePwd)) {
                params.put("https.keystore.password", config.keyStorePwd);
            }
    
            if (StringUtils.isNotEmpty(config.trustStoreFilePath)) {
                KeyStore ts = getKeystore(config.trustStoreFilePath, config.trustStorePwd);
                if (ts != null) {
                    params.put("https.truststore", ts);
                }
            }
    
            if (config.isAcceptUntrustedServerCerts) {
                params.put("https.server.accept.unknown.cert", true);
            }
    
            if (config.isClientAuthEnabled) {
                params.put("https.client.auth.required", true);
            }
        }
        
        clientFactory = new HttpClientFactory(params);
    }

    /**
     * Builds a new client on each call. Returns null when the response has no entity; otherwise
     * the caller must read and close the returned stream. An IOException is printed and rethrown
     * as a RuntimeException.
     */
    public InputStream getResponse(String uri) {
        
        InputStream is = null;
        
        HttpGet get = new HttpGet(uri);
        org.apache.http.client.HttpClient httpClient = clientFactory.getHttpClient();
        log.info(I18nHelper.str("fetching.resource.0", uri));
        
        try {
            HttpResponse response = httpClient.execute(get);
            HttpEntity httpEntity = response.getEntity();
            if (httpEntity != null) {
                is = httpEntity.getContent();
            }
        }
        catch (IOException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
        return is;
    }
    
    private KeyStore getKeystore(String ksFilePath, String ksPwd) {
        KeyStore ks = null;
        
        char[] pwd = new char[0];
        if (ksPwd != null) {
            pwd = ksPwd.toCharArray();
        }
            
        File ksFile = new File(ksFilePath);
        if (ksFile.exists()) {
            ks = KeyStoreUtil.get().getKeyStore(ksFile, pwd);
        }
        
        return ks;
    }

}
