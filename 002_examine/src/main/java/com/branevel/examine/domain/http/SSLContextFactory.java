/*
 * Builds a TLS SSLContext from key and trust material set through the setters. getSSLContext
 * chooses trust managers first: a trust-everything manager when isAcceptUntrustedCerts is set,
 * otherwise managers from the configured trust store. It then builds key managers only when
 * doClientAuth is set and initialises the context with both arrays. Each helper logs an exception
 * and returns null instead of throwing, and SSLContext.init treats a null array as a request for
 * the provider default.
 */
package com.branevel.examine.domain.http;

import com.branevel.examine.domain.i18n.I18nHelper;

import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Builds a TLS SSLContext from the configured key store, trust store and
 * flags.  When untrusted certs are accepted, a trust manager that trusts
 * every certificate is used.
 */
public class SSLContextFactory {

    public static final Logger logger = LoggerFactory.getLogger(SSLContextFactory.class);
    
    /**
     * Read only when doClientAuth is true; its password is keyStorePass.
     */
    KeyStore keyStore;
    char[] keyStorePass;
    
    KeyStore trustStore;
    char[] trustStorePass;
    
    boolean doClientAuth;
    /**
     * When true, the trust store is ignored entirely.
     */
    boolean isAcceptUntrustedCerts;
    
    /**
     * A new context is built on every call. Returns null when SSLContext.getInstance or init
     * throws, after logging the error.
     */
    public SSLContext getSSLContext() {
        SSLContext sslCtx = null;
        
        TrustManager[] trustManagers = null;
        if (isAcceptUntrustedCerts) {
            logger.debug(I18nHelper.str("accepting.untrusted.self.signed.server.certs"));
            trustManagers = getLaxTrustManager();
        }
        else {
            trustManagers = getTrustManagers(trustStore);
        }
            
        KeyManager[] keyManagers = null;
        if (doClientAuth) {
            logger.debug(I18nHelper.str("ssl.client.authentication.enabled")); 
            keyManagers = getKeyManagers(keyStore, keyStorePass);
        }
        
        try {
            sslCtx = SSLContext.getInstance("TLS");
            sslCtx.init(keyManagers, trustManagers, null);
        }
        catch (Exception e) {
            logger.error(I18nHelper.str("error.initializing.sslcontext"), e);
        }
        
        return sslCtx;
    }
    
    /**
     * Any exception from the factory is logged and null is returned. SSLContext.init then receives
     * no explicit key managers.
     */
    protected KeyManager[] getKeyManagers(KeyStore keyStore, char[] ksPwd) {
        KeyManager[] km = null;
        
        try {
            KeyManagerFactory kmFact = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmFact.init(keyStore, ksPwd);
            km = kmFact.getKeyManagers();
        }
        catch (Exception e) {
            logger.error(I18nHelper.str("error.creating.keymanager"), e);
        }
        
        return km;
    }
    
    /**
     * A null trustStore makes the default TrustManagerFactory use the JVM default trust store.
     * Exceptions are logged and null is returned.
     */
    protected TrustManager[] getTrustManagers(KeyStore trustStore) {
        TrustManager[] tm = null;
        
        try {
            TrustManagerFactory tmFac = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tmFac.init(trustStore);
            tm = tmFac.getTrustManagers();
        }
        catch (Exception e) {
            logger.error(I18nHelper.str("error.creating.trustmanager"), e);
        }
        
        return tm;
    }
    
    /**
     * Both check methods return without throwing for any chain, so every peer certificate is
     * accepted. getAcceptedIssuers returns null rather than an empty array.
     */
    protected TrustManager[] getLaxTrustManager() {
        logger.debug(I18nHelper.str("creating.lax.ssl.trustmanager"));
        // Trusts every client and server certificate
        X509TrustManager tm = new X509TrustManager() {

            @Override
            public void checkClientTrusted(
                    X509Certificate[] chain, String authType)
                    throws CertificateException {}

            @Override
            public void checkServerTrusted(
                    X509Certificate[] chain, String authType)
                    throws CertificateException {}

            @Override
            public X509Certificate[] getAcceptedIssuers() {return null;}
        };
        
        return new TrustManager[] {tm};
    }
    
    public KeyStore getKeyStore() {
        return keyStore;
    }

    public void setKeyStore(KeyStore keyStore) {
        this.keyStore = keyStore;
    }

    public char[] getKeyStorePass() {
        return keyStorePass;
    }

    public void setKeyStorePass(char[] keyStorePass) {
        this.keyStorePass = keyStorePass;
    }

    public KeyStore getTrustStore() {
        return trustStore;
    }

    public void setTrustStore(KeyStore trustStore) {
        this.trustStore = trustStore;
    }

    public char[] getTrustStorePass() {
        return trustStorePass;
    }

    public void setTrustStorePass(char[] trustStorePass) {
        this.trustStorePass = trustStorePass;
    }

    public boolean isDoClientAuth() {
        return doClientAuth;
    }

    public void setDoClientAuth(boolean doClientAuth) {
        this.doClientAuth = doClientAuth;
    }

    public boolean isAcceptUntrustedCerts() {
        return isAcceptUntrustedCerts;
    }

    public void setAcceptUntrustedCerts(boolean acceptUntrustedCerts) {
        this.isAcceptUntrustedCerts = acceptUntrustedCerts;
    }
}
