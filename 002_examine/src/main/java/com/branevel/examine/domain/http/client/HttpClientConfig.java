/*
 * Plain public fields that HttpClient.init reads directly; a string setting counts as unset when
 * it is null or empty.
 */
package com.branevel.examine.domain.http.client;

/**
 * Http('s) client configuration parameters.
 *
 */
@Deprecated
public class HttpClientConfig {

    public String userName;
    public String password;
    
    public String keyStoreFilePath;
    public String keyStorePwd;
    public String keyStoreType;
    
    public String trustStorePwd;
    public String trustStoreType;
    public String trustStoreFilePath;
    
    /**
     * isClientAuthEnabled sends the key store as client credentials; isAcceptUntrustedServerCerts
     * trusts any server certificate and skips host-name matching.
     */
    public boolean isClientAuthEnabled;
    public boolean isAcceptUntrustedServerCerts;
    
    // TODO: Implement
    public boolean doPreEmptiveAuth;
    
    public String proxyHost;
    public String proxyPort;
    public String proxyUserName;
    public String proxyPwd;
    
    
}
