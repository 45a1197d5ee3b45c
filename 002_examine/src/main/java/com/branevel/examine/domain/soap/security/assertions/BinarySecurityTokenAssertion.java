/*
 * Persisted assertion that sets up an outgoing CXF message so WSS4J runs
 * BinarySecurityTokenAction. configureMessage registers the action under type 4096, adds that type
 * to the action list, supplies signature crypto properties built from the keystore and alias, and
 * passes the alias and a password callback. The action later reads those values back while the
 * message is processed.
 */
package com.branevel.examine.domain.soap.security.assertions;

import com.branevel.examine.domain.i18n.I18nHelper;
import com.branevel.examine.domain.security.keystore.UserKeyStore;
import com.branevel.examine.domain.soap.scenario.SoapScenario;
import com.branevel.examine.domain.utils.CryptoUtil;

import java.io.IOException;
import java.util.Properties;

import javax.persistence.Entity;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.UnsupportedCallbackException;

import org.apache.cxf.message.Message;
import org.apache.cxf.ws.security.wss4j.WSS4JOutInterceptor;
import org.apache.ws.security.WSPasswordCallback;
import org.apache.ws.security.handler.WSHandlerConstants;

/**
 * Binary security tokens are appropriate when security credentials
 * contain cryptographic material such as PKCS or X.509 certificates. BinarySecurityToken acts as a wrapper
 * for binary-encoded security token types such as X509v3. Binary security tokens are, as the name
 * suggests, serialized in Base64 for transport.
 *
 */
@Entity
@Table(name = "BST_ASSERTION")
public class BinarySecurityTokenAssertion extends BaseSecurityAssertion {

    /**
     * Interceptor property key; BinarySecurityTokenAction reads the alias under this name.
     */
    public static final String CERT_ALIAS = "bst.cert.alias";

    @ManyToOne
    UserKeyStore keyStore;

    String alias;
    String aliasPwd;
    boolean useSingleCert;

    @Override
    public void configureMessage(Message msg, SoapScenario scenario) {
        // Without a WSS4J out interceptor on the message nothing is configured, not even the
        // action list.
        WSS4JOutInterceptor interceptor = msg.get(WSS4JOutInterceptor.class);
        if (interceptor != null) {
            interceptor.setProperty(WSHandlerConstants.SIG_PROP_REF_ID, "signature.crypto");
            // When no properties come back, signature.crypto is left unset, and the crypto load in
            // the action depends on whatever is already there.
            Properties props = CryptoUtil.getCryptoProperties(alias, keyStore, getUser());
            if (props != null) {
                msg.put("signature.crypto", props);
            }
            // 4096 is the custom action type handled by BinarySecurityTokenAction
            getWss4jActionMap(msg).put(4096, BinarySecurityTokenAction.class);
            // Passed as the string "true" or "false"; WSS4J decides from this whether a single
            // certificate or a chain goes into the token.
            msg.put(WSHandlerConstants.USE_SINGLE_CERTIFICATE, Boolean.toString(useSingleCert));
            // The number must match the key put into the action map just above, or WSS4J finds no
            // class for it.
            updateAction(msg, "4096");
            logger.trace(I18nHelper.str("using.key.alias.0", alias));
            // The interceptor property, not the signature user, decides which certificate the
            // action uses.
            interceptor.setProperty(CERT_ALIAS, alias);

            // the callback handler is registered on each message
            msg.put(WSHandlerConstants.PW_CALLBACK_REF, getCallbackHandler());
        }
    }

    private CallbackHandler getCallbackHandler() {
        CallbackHandler handler = new CallbackHandler() {
            @Override
            public void handle(Callback[] callbacks) throws IOException, UnsupportedCallbackException {
                for (Callback cb : callbacks) {
                    if (cb instanceof WSPasswordCallback) {
                        WSPasswordCallback callback = (WSPasswordCallback) cb;

                        // Answers every password callback with the keystore password, whatever
                        // identifier is asked for, and also copies it into the aliasPwd field.
                        aliasPwd = keyStore.getPassword();
                        callback.setPassword(aliasPwd);
                    }
                }
            }
        };
        return handler;
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public UserKeyStore getKeyStore() {
        return keyStore;
    }

    public void setKeyStore(UserKeyStore keyStore) {
        this.keyStore = keyStore;
    }

    public boolean isUseSingleCert() {
        return useSingleCert;
    }

    public void setUseSingleCert(boolean useSingleCert) {
        this.useSingleCert = useSingleCert;
    }

    public String getAliasPwd() {
        return aliasPwd;
    }

    public void setAliasPwd(String aliasPwd) {
        this.aliasPwd = aliasPwd;
    }
}
