/*
 * Builds an Apache DefaultHttpClient from a string-keyed map of settings. getHttpClient creates
 * the client and stores it in a field. When the map is non-empty it then runs the auth, proxy and
 * SSL steps, which read the map and modify that stored client. The setup methods therefore depend
 * on getHttpClient having just assigned httpClient.
 */
package com.branevel.examine.domain.http.client;

import com.branevel.examine.domain.http.SSLContextFactory;

import java.security.KeyStore;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.AbstractHttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Factory to get a DefaultHttpClient configured from the given params
 * (basic auth and SSL).
 */
@Deprecated
public class HttpClientFactory {

    // Set by user
    protected Map<String, Object> params;
    /**
     * Overwritten on every getHttpClient call, so only the latest client is reachable here.
     */
    private AbstractHttpClient httpClient;
    
    private static final Logger logger = LoggerFactory.getLogger(HttpClientFactory.class); 
    
    public HttpClientFactory() {
        this(null);
    }
    
    /**
     * Constructor takes optional params to configure the http client.  Constructs
     * httpclient based on these params.
     * 
     * @param params
     */
    public HttpClientFactory(Map<String, Object> params) {
        // The map is held by reference, so later changes to it affect clients built afterwards.
        this.params = params;
    }
    
    /**
     * Constructs and returns the httpclient
     * @return the newly constructed http client
     */
    public org.apache.http.client.HttpClient getHttpClient() {
        // Each call returns a new client, and earlier clients keep their own configuration.
        httpClient = new DefaultHttpClient();
        
        // A null or empty map skips all setup, leaving the DefaultHttpClient defaults.
        if (params != null && params.size() != 0) {
            setupHTTPAuth();
            setupHTTPProxy();
            setupSSL();
        }
        
        return httpClient;
    }
    
    /**
     * Sets basic auth credentials if provided, for any host and port.
     */
    protected void setupHTTPAuth() {
        
        // Both values are cast to String, so a non-string value under either key throws
        // ClassCastException.
        String user = (String) params.get("http.username");
        String password = (String) params.get("http.password");
        if (StringUtils.isNotEmpty(user) 
                && StringUtils.isNotEmpty(password)) {
            
            // TODO: Configure host and port
            httpClient.getCredentialsProvider().setCredentials(
                    AuthScope.ANY, 
                    new UsernamePasswordCredentials(user, password));
        }
    }
    
    /**
     * Sets up the ssl - client or server stuff
     */
    protected void setupSSL() {
        // Runs whenever the map has any entry, even one holding only credentials. In that case it
        // builds a context with no client auth and the default trust store.
        KeyStore keyStore = (KeyStore) params.get("https.keystore");
        String keyStorePwd = (String) params.get("https.keystore.password");
        
        boolean isClientAuthRequired = false;
        Object clientAuth = params.get("https.client.auth.required");
        // Only a Boolean value counts; for example, the string "true" leaves the flag false.
        if (clientAuth != null && clientAuth instanceof Boolean) {
            isClientAuthRequired = (Boolean) clientAuth;
        }
        
        boolean acceptUntrustedCerts = false;
        Object acceptUntrustedValue = params.get("https.server.accept.unknown.cert");
        if (acceptUntrustedValue != null && acceptUntrustedValue instanceof Boolean) {
            acceptUntrustedCerts = (Boolean) acceptUntrustedValue;
        }
        
        SSLContextFactory factory = new SSLContextFactory();
        factory.setAcceptUntrustedCerts(acceptUntrustedCerts);
        factory.setKeyStore(keyStore);
        factory.setTrustStore((KeyStore) params.get("https.truststore"));
        // Only the key store password is passed. The factory's trust store password stays null,
        // and its trust manager setup does not read it.
        factory.setKeyStorePass(keyStorePwd != null ? keyStorePwd.toCharArray() : null);
        factory.setDoClientAuth(isClientAuthRequired);
        
        SSLSocketFactory sslSocketFactory = new SSLSocketFactory(factory.getSSLContext());
        // Accepting untrusted certificates also turns off host-name matching. Otherwise the
        // browser-compatible verifier checks the host against the certificate.
        if (acceptUntrustedCerts) {
            sslSocketFactory.setHostnameVerifier(SSLSocketFactory.ALLOW_ALL_HOSTNAME_VERIFIER);
        }
        else {
            sslSocketFactory.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
        }
        
        // TODO: Configure the port
        Scheme scheme = new Scheme("https", sslSocketFactory, 443);
        // Registering under "https" replaces the default https scheme with this socket factory on
        // port 443.
        httpClient.getConnectionManager().getSchemeRegistry().register(scheme);
    }
    
    private void setupHTTPProxy() {
        
    }
}
