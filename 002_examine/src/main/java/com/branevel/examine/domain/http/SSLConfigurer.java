/*
 * Turns an SSLInfo into CXF TLS client parameters and installs them on an HTTPConduit. configure
 * is the entry point. getTlsClientParams copies the client-auth, trust and host-name settings into
 * an SSLContextFactory and loads key and trust stores from disk through getKeystore. It then takes
 * the socket factory of the resulting SSLContext. A missing store file produces only a warning,
 * and the conduit is still configured.
 */
package com.branevel.examine.domain.http;

import com.branevel.examine.domain.i18n.I18nHelper;
import com.branevel.examine.domain.security.keystore.KeyStoreUtil;

import java.io.File;
import java.security.KeyStore;

import javax.net.ssl.SSLContext;

import org.apache.commons.lang.StringUtils;
import org.apache.cxf.configuration.jsse.TLSClientParameters;
import org.apache.cxf.transport.http.HTTPConduit;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Configures the TLS client parameters of a CXF HTTPConduit from an SSLInfo.
 */
public class SSLConfigurer {

    public static final Logger logger = LoggerFactory.getLogger(SSLConfigurer.class);
    
    /**
     * Does nothing when either argument is null, so any TLS parameters already on the conduit stay
     * in place.
     */
    public void configure(HTTPConduit conduit, SSLInfo sslInfo) {

        if (conduit != null && sslInfo != null) {
            TLSClientParameters tlsClientParams = getTlsClientParams(sslInfo);
            conduit.setTlsClientParameters(tlsClientParams);
        }
    }
    
    /**
     * Builds a new factory and new parameters on each call, so nothing is shared between conduits.
     */
    protected TLSClientParameters getTlsClientParams(SSLInfo sslInfo) {
        TLSClientParameters params = new TLSClientParameters();
        SSLContextFactory factory = new SSLContextFactory();
        
        boolean clientAuthEnabled = sslInfo.isClientAuthEnabled();
        if (clientAuthEnabled) {
            
            String ksFilePath = sslInfo.getKeyStoreFilePath();
            String ksPwd = sslInfo.getKeyStorePwd();
            logger.debug(I18nHelper.str("client.ssl.auth.enabled.setting.keystore.to.use.using.file"), ksFilePath);
            
            if (StringUtils.isNotEmpty(ksFilePath)) {
                KeyStore keystore = getKeystore(ksFilePath, ksPwd);
                if (keystore == null) {
                    logger.warn(I18nHelper.str("could.not.get.keystore.for.configured.file.ssl.connection.may.not.succeed"), ksFilePath);
                }
                // Client auth is turned on in the factory only when a key store path was given.
                // With an empty path the factory keeps doClientAuth false and builds no key
                // managers, even though SSLInfo asked for client auth.
                factory.setDoClientAuth(clientAuthEnabled);
                factory.setKeyStore(keystore);
            }
            else {
                logger.warn(I18nHelper.str("client.ssl.auth.is.enabled.but.keystore.file.path.is.empty.ssl.connection.may.not.succeed"));
            }
            
            // The password is applied even when the path was empty. A null or empty password
            // leaves the factory's key store pass null.
            if (StringUtils.isNotEmpty(ksPwd)) {
                factory.setKeyStorePass(ksPwd.toCharArray());
            }
        }
        
        String tsFilePath = sslInfo.getTrustStoreFilePath();
        
        if (!sslInfo.isAcceptUntrustedServerCerts()) {
            logger.debug(I18nHelper.str("ssl.info.configured.to.not.accept.untrusted.server.cert.setting.up.truststore.in.sslcontextfactory"));
            
            // With an empty path the trust store stays null. TrustManagerFactory initialised with
            // null then falls back to the JVM default trust store.
            if (StringUtils.isNotEmpty(tsFilePath)) {
                KeyStore truststore = getKeystore(tsFilePath, sslInfo.getTrustStorePwd());
                if (truststore == null) {
                    logger.warn(I18nHelper.str("could.not.get.truststore.using.configured.file.ssl.connection.may.not.succeed"), tsFilePath);
                }
                factory.setTrustStore(truststore);
            }
            else {
                logger.warn(I18nHelper.str("ssl.server.truststore.file.path.is.not.specified.ssl.connection.may.not.succeed"));
            }
        }
        else {
            // Reached only when the flag is true, so this always sets true and the trust store
            // settings are skipped.
            factory.setAcceptUntrustedCerts(sslInfo.isAcceptUntrustedServerCerts());
        }
        
        SSLContext sslContext = factory.getSSLContext();
        params.setSSLSocketFactory(sslContext.getSocketFactory());
        // Host-name checking follows the inverse of the flag: isVerifyHostName false disables the
        // CN check.
        params.setDisableCNCheck(!sslInfo.isVerifyHostName());
        
        return params;
    }
    
    /**
     * Returns null when the file does not exist. A null password is passed on as an empty char
     * array.
     */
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
