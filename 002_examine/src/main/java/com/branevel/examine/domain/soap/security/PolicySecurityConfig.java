/*
 * Holds a stored WS-Security setup (discriminator "Policy") and applies it to a CXF message.
 * configureMessage takes one of two paths. The WSDL path relies on the service's own policy. The
 * custom path loads the stored PolicyData and places it on the message as an override. Both paths
 * end in setSecurityProperties, which copies the timestamp lifetime, user credentials, signing
 * alias and crypto properties onto the exchange. It also adds a callback handler that supplies
 * passwords on demand.
 */
package com.branevel.examine.domain.soap.security;

import static com.branevel.examine.domain.i18n.I18nHelper.str;

import com.branevel.examine.domain.policy.PolicyData;
import com.branevel.examine.domain.policy.PolicyUtils;
import com.branevel.examine.domain.security.keystore.UserKeyStore;
import com.branevel.examine.domain.soap.scenario.SoapScenario;
import com.branevel.examine.domain.utils.CryptoUtil;

import java.io.IOException;
import java.util.Properties;

import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;
import javax.persistence.ManyToOne;
import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.UnsupportedCallbackException;

import org.apache.commons.lang.StringUtils;
import org.apache.cxf.message.Exchange;
import org.apache.cxf.message.Message;
import org.apache.neethi.Policy;
import org.apache.ws.security.WSPasswordCallback;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Entity
@DiscriminatorValue("Policy")
public class PolicySecurityConfig extends SecurityConfig {

    private static final Logger logger = LoggerFactory.getLogger(PolicySecurityConfig.class);

    /**
     * Nullable; when null at setSecurityProperties time, 300 is stored here and then used.
     */
    private Integer ttl;

    @ManyToOne
    private PolicyData policyInfo;

    @ManyToOne
    private UserKeyStore keyStore;

    @ManyToOne
    private UserKeyStore trustStore;

    /**
     * Serves as the signature user name, as the key alias looked up in keyStore, and as the
     * callback identifier that receives the keystore password.
     */
    private String signAlias;

    /**
     * Alias looked up in trustStore to build the encryption crypto properties.
     */
    private String encryptionAlias;

    private String wssUser;

    private String password;

    /**
     * True selects the WSDL policy path; false selects the custom policy path.
     */
    private boolean isUseWsdlPolicy;

    /**
     * Only stored and exposed through its accessors here; no method in this class reads it.
     */
    private boolean isVerifyResponseConformsToPolicy;

    /**
     * Either branch sets the same exchange properties; they differ only in whether a custom policy
     * override is put on the message.
     */
    public void configureMessage(Message msg, SoapScenario scenario) {
        if ( isUseWsdlPolicy ) {
            setupWsdlPolicyConfig(msg, scenario);
        }
        else {
            setupCustomPolicyConfig(msg, scenario);
        }
    }

    private void setupCustomPolicyConfig(Message msg, SoapScenario scenario) {
        logger.debug(str("setting.up.custom.user.defined.security.policy.properties"));
        PolicyData data = getPolicyInfo();
        // Without stored policy data no override is set, yet the security properties are still
        // written.
        if (data != null) {
            Policy policy = PolicyUtils.getPolicy(data);
            // The policy is serialised only when trace logging is on, and a serialisation failure
            // is logged without stopping the setup.
            if ( logger.isTraceEnabled() ) {
                try {
                    String policyStr = PolicyUtils.toString(policy);
                    logger.trace(str("policy.xml"), policyStr);
                }
                catch (Exception e) {
                    logger.error(str("error.converting.policy.to.string.representation"));
                }
            }
            // This CXF property makes the given policy replace the one CXF would otherwise derive
            // for this message.
            msg.put("org.apache.cxf.ws.policy.override", policy);
        }
        // The properties go on the exchange, so the request and response of one call see the same
        // values.
        setSecurityProperties(msg.getExchange());
    }

    private void setupWsdlPolicyConfig(Message msg, SoapScenario scenario) {
        logger.debug(str("setting.up.security.properties.for.wsdl.based.policy"));
        setSecurityProperties(msg.getExchange());
    }

    public void setSecurityProperties(Exchange ex) {
        // For example, an unset ttl becomes 300 and is sent as "300"; it is also written back to
        // the field, so the object changes on first use.
        if ( ttl == null ) {
            ttl = Integer.valueOf(300);
        }
        // As a String: the inbound WSS4J interceptors cast this property to String.
        ex.put("ws-security.timestamp.timeToLive", ttl.toString());

        ex.put("ws-security.username", wssUser);
        ex.put("ws-security.password", password);
        // A null or empty alias leaves the signature user name unset instead of putting an empty
        // value.
        if ( StringUtils.isNotEmpty(signAlias) ) {
            ex.put("ws-security.signature.username", signAlias);
        }

        // Signing uses keyStore and encryption uses trustStore; both are resolved with this
        // config's owning user name.
        Properties sigCryptoProperties = CryptoUtil.getCryptoProperties(signAlias, keyStore, getUserName());
        ex.put("ws-security.signature.properties", sigCryptoProperties);

        Properties encCryptoProperties = CryptoUtil.getCryptoProperties(encryptionAlias, trustStore, getUserName());
        ex.put("ws-security.encryption.properties", encCryptoProperties);

        // A new handler is built on each call, and it reads this object's current fields when it
        // is invoked.
        ex.put("ws-security.callback-handler", getCallbackHandler());
    }

    protected CallbackHandler getCallbackHandler() {
        return new CallbackHandler() {
            @Override
            public void handle(Callback[] callbacks) throws IOException, UnsupportedCallbackException {
                // Callbacks of other types, and identifiers matching neither name, are left
                // untouched without any error.
                for (Callback cb : callbacks) {
                    if (cb instanceof WSPasswordCallback) {
                        WSPasswordCallback pwcb = (WSPasswordCallback) cb;
                        String id = pwcb.getIdentifier();
                        // wssUser is tested first, so if it equals signAlias the user password
                        // wins over the keystore password.
                        if (id.equals(wssUser)) {
                            pwcb.setPassword(password);
                        } else if (id.equals(signAlias)) {
                            pwcb.setPassword(keyStore.getPassword());
                        }
                    }
                }
            }

        };
    }

    public Integer getTtl() {
        return ttl;
    }

    public void setTtl(Integer ttl) {
        this.ttl = ttl;
    }

    public PolicyData getPolicyInfo() {
        return policyInfo;
    }

    public void setPolicyInfo(PolicyData policyInfo) {
        this.policyInfo = policyInfo;
    }

    public UserKeyStore getKeyStore() {
        return keyStore;
    }

    public void setKeyStore(UserKeyStore keyStore) {
        this.keyStore = keyStore;
    }

    public UserKeyStore getTrustStore() {
        return trustStore;
    }

    public void setTrustStore(UserKeyStore trustStore) {
        this.trustStore = trustStore;
    }

    public String getSignAlias() {
        return signAlias;
    }

    public void setSignAlias(String signAlias) {
        this.signAlias = signAlias;
    }

    public String getEncryptionAlias() {
        return encryptionAlias;
    }

    public void setEncryptionAlias(String encryptionAlias) {
        this.encryptionAlias = encryptionAlias;
    }

    public String getWssUser() {
        return wssUser;
    }

    public void setWssUser(String wssUser) {
        this.wssUser = wssUser;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public boolean isUseWsdlPolicy() {
        return isUseWsdlPolicy;
    }

    public void setUseWsdlPolicy(boolean useWsdlPolicy) {
        isUseWsdlPolicy = useWsdlPolicy;
    }

    public boolean isVerifyResponseConformsToPolicy() {
        return isVerifyResponseConformsToPolicy;
    }

    public void setVerifyResponseConformsToPolicy(boolean verifyResponseConformsToPolicy) {
        isVerifyResponseConformsToPolicy = verifyResponseConformsToPolicy;
    }
}
