/*
 * Carries the user's encryption choice from SelectEncryptionAliasDialog to OutSecurityConfigTab
 * through the application event router: either the flag to reuse the request signature
 * certificate, or a chosen truststore together with a certificate alias.
 */
package com.branevel.examine.ui.sts.server.outbound;

import com.branevel.examine.domain.events.Event;
import com.branevel.examine.domain.security.keystore.UserKeyStore;

@Event
public class EncryptionAliasSelectedEvent
{
    private boolean isUseReqSigCert;
    private UserKeyStore trustStore;
    private String alias;


    public boolean isUseReqSigCert()
    {
        return isUseReqSigCert;
    }

    public void setUseReqSigCert(boolean useReqSigCert)
    {
        isUseReqSigCert = useReqSigCert;
    }

    public String getAlias()
    {
        return alias;
    }

    public void setAlias(String alias)
    {
        this.alias = alias;
    }

    public UserKeyStore getTrustStore()
    {
        return trustStore;
    }

    public void setTrustStore(UserKeyStore trustStore)
    {
        this.trustStore = trustStore;
    }

}
