/*
 * Holds three persisted switches for a scenario's response: timestamp required, signature
 * verified, message decrypted. configureMessage turns them into a configured WSS4J in-interceptor.
 * Each config step appends its action name; the signature and decryption steps also add crypto
 * properties built from the trust store or the key store. Next come the password callback and the
 * processor map, and finally the interceptor, which is built from the finished property map and
 * registered on the message and its client. The action builders and setupProcessors read the same
 * boolean getters, so within one call they agree on what is enabled.
 */
package com.branevel.examine.domain.soap.security;

import com.branevel.examine.ExamineApp;
import com.branevel.examine.domain.i18n.I18nHelper;
import com.branevel.examine.domain.security.keystore.UserKeyStore;
import com.branevel.examine.domain.soap.scenario.SoapScenario;
import com.branevel.examine.domain.utils.CryptoUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import javax.persistence.Access;
import javax.persistence.AccessType;
import javax.persistence.Embeddable;
import javax.persistence.ManyToOne;
import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.UnsupportedCallbackException;
import javax.xml.namespace.QName;

import org.apache.cxf.endpoint.Client;
import org.apache.cxf.message.Message;
import org.apache.cxf.ws.security.wss4j.WSS4JInInterceptor;
import org.apache.ws.security.WSPasswordCallback;
import org.apache.ws.security.WSSecurityEngine;
import org.apache.ws.security.processor.BinarySecurityTokenProcessor;
import org.apache.ws.security.processor.EncryptedDataProcessor;
import org.apache.ws.security.processor.EncryptedKeyProcessor;
import org.apache.ws.security.processor.Processor;
import org.apache.ws.security.processor.ReferenceListProcessor;
import org.apache.ws.security.processor.SignatureConfirmationProcessor;
import org.apache.ws.security.processor.SignatureProcessor;
import org.apache.ws.security.processor.TimestampProcessor;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Manages the inbound security configuration/setup of a particular SOAP operation test case
 *
 */
@Embeddable
@Access(AccessType.FIELD)
public class InboundSecurity {

    /**
     * Map keys under which the signature and decryption crypto Properties are stored in the
     * in-props map; the signaturePropRefId and decryptionPropRefId entries name these keys.
     */
    public static final String SIG_REF_ID = "signature.crypto";
    public static final String DEC_REF_ID = "decryption.crypto";

    public static final Logger logger = LoggerFactory.getLogger(InboundSecurity.class);

    /**
     * Boxed so the stored values may be empty; the boolean getters treat an empty value as false.
     */
    private Boolean isRequireTimeStamp;
    /**
     * Boxed like isRequireTimeStamp, and read the same null-as-false way through their getters.
     */
    private Boolean isVerifySignature;
    private Boolean isDecryptMessage;

    /**
     * Keystore used to verify the server's message signature
     */
    @ManyToOne
    private UserKeyStore trustStore;

    /**
     * Keystore used to decrypt messages from the server
     */
    @ManyToOne
    private UserKeyStore keyStore;

    /**
     * Configures WS-Security processing for the passed in message
     *
     * @param msg the CXF message to setup security for
     * @param scenario the scenario being executed
     */
    public void configureMessage(Message msg, SoapScenario scenario) {
        // Property map that WSS4JInInterceptor is constructed from; every entry must be in place
        // before initWss4jInInterceptor runs.
        Map<String, Object> inProps = new HashMap<String, Object>();
        StringBuilder actions = new StringBuilder();

        // This order fixes the action string. With all three switches on it becomes "Timestamp
        // Signature Encrypt". With only decryption on it is " Encrypt" with a leading space,
        // because only the timestamp step appends without a separator.
        configTimeStamp(inProps, actions);
        configResponseSig(inProps, actions);
        configResponseDecryption(inProps, actions);

        inProps.put("action",actions.toString());
        // A new anonymous handler per call; it reads keyStore's password only when WSS4J asks for
        // a decryption key.
        inProps.put("passwordCallbackRef", getPasswordCallbackRef());

        // The processor map is stored under "wss4j.processor.map" and must be present before the
        // interceptor is built from inProps on the next line.
        setupProcessors(inProps);
        initWss4jInInterceptor(msg, inProps);
    }

    protected void setupProcessors(Map<String, Object> inProps) {
        // Maps each security header element QName to the processor class WSS4J uses for it, where
        // null means that element is not processed. Example: with only a timestamp required,
        // TIMESTAMP maps to TimestampProcessor while SIGNATURE, SIGNATURE_CONFIRMATION,
        // ENCRYPTED_KEY and ENCRYPTED_DATA map to null.
        Map<QName, Class<? extends Processor>> pmap = new HashMap<QName, Class<? extends Processor>>();
        // Username tokens are mapped to null whatever the switches say.
        pmap.put(WSSecurityEngine.USERNAME_TOKEN,null);
        Class<? extends Processor> tsProc = null;
        if(isRequireTimeStamp()) {
            tsProc = TimestampProcessor.class;
        }
        pmap.put(WSSecurityEngine.TIMESTAMP,tsProc);

        Class<? extends Processor> sigProc = null;
        Class<? extends Processor> sigConf = null;
        if(isVerifySignature()) {
            sigProc = SignatureProcessor.class;
            sigConf = SignatureConfirmationProcessor.class;
        }
        pmap.put(WSSecurityEngine.SIGNATURE,sigProc);
        pmap.put(WSSecurityEngine.SIGNATURE_CONFIRMATION,sigConf);

        Class<? extends Processor> encProc = null;
        Class<? extends Processor> encDataProc = null;
        if(isDecryptMessage()) {
            encProc = EncryptedKeyProcessor.class;
            encDataProc = EncryptedDataProcessor.class;
        }

        pmap.put(WSSecurityEngine.ENCRYPTED_KEY,encProc);
        pmap.put(WSSecurityEngine.ENCRYPTED_DATA,encDataProc);

        // Reference lists and binary security tokens get processors when signature verification or
        // decryption is on. Otherwise their keys are left out of the map rather than mapped to
        // null.
        if(isVerifySignature() || isDecryptMessage()) {
            pmap.put(WSSecurityEngine.REFERENCE_LIST,ReferenceListProcessor.class);
            pmap.put(WSSecurityEngine.BINARY_TOKEN,BinarySecurityTokenProcessor.class);
        }

        inProps.put("wss4j.processor.map",pmap);
    }

    protected void initWss4jInInterceptor(Message msg, Map<String, Object> inProps) {
        WSS4JInInterceptor interceptor = new WSS4JInInterceptor(inProps);
        // Ignoring actions means the configured action string is not checked against what the
        // response actually contained, which leaves the processor map to decide what is processed.
        interceptor.setIgnoreActions(true);
        // Storing the interceptor under its class lets later code on the same message fetch this
        // instance.
        msg.put(WSS4JInInterceptor.class, interceptor);

        // Without a Client on the message, the interceptor is only stored on the message, never
        // added to an inbound chain, and a warning is logged.
        Client client = (Client) msg.get(Client.class.getName());
        if(client != null) {
            client.getInInterceptors().add(interceptor);
        } else {
            logger.warn(I18nHelper.str("could.not.get.client.instance.from.message.to.add.wss4jinterceptor.to.in.interceptors.list"));
        }
    }

    /**
     * Appends "Timestamp" with no leading separator and adds no crypto properties, which is why
     * configureMessage calls it first.
     */
    void configTimeStamp(Map<String, Object> inProps, StringBuilder actions) {
        if(isRequireTimeStamp()) {
            logger.debug(I18nHelper.str("adding.timestamp.action.for.request"));
            actions.append("Timestamp");
        } else {
            logger.trace(I18nHelper.str("not.configured.to.require.timestamp.in.response"));
        }
    }

    void configResponseDecryption(Map<String, Object> inProps, StringBuilder actions) {
        if(isDecryptMessage()) {
            logger.debug(I18nHelper.str("adding.encrypt.action.to.decrypt.response.message"));
            actions.append(" ").append("Encrypt");
            // Crypto for decryption is built from keyStore for the current user;
            // getPasswordCallbackRef also reads keyStore, so the same store supplies both the key
            // and its password.
            Properties decryptProps = CryptoUtil.getCryptoProperties(null, keyStore, getUser());
            // WSS4J follows decryptionPropRefId to DEC_REF_ID to find the Properties put on the
            // next line.
            inProps.put("decryptionPropRefId", DEC_REF_ID);
            inProps.put(DEC_REF_ID, decryptProps);
        } else {
            logger.trace(I18nHelper.str("not.configured.to.decrypt.response.message"));
        }
    }

    void configResponseSig(Map<String, Object> inProps, StringBuilder actions) {
        if(isVerifySignature()) {
            logger.debug(I18nHelper.str("adding.signature.action.to.verify.response.signature"));
            actions.append(" ").append("Signature");
            // Signature verification draws on trustStore rather than keyStore, so it needs only
            // the certificates held there.
            Properties sigProps = CryptoUtil.getCryptoProperties(null, trustStore, getUser());
            inProps.put("signaturePropRefId", SIG_REF_ID);
            inProps.put(SIG_REF_ID,sigProps);
        } else {
            logger.trace(I18nHelper.str("not.configured.to.verify.response.signature"));
        }
    }

    /**
     * Protected so a subclass can supply a user other than ExamineApp.currentUser().
     */
    protected String getUser() {
        return ExamineApp.currentUser();
    }

    protected Object getPasswordCallbackRef() {
        return new CallbackHandler() {
            @Override
            public void handle(Callback[] callbacks) throws IOException, UnsupportedCallbackException {
                if (callbacks != null) {
                    for (Callback callback : callbacks) {
                        if (callback instanceof WSPasswordCallback) {
                            WSPasswordCallback pwcb = (WSPasswordCallback) callback;
                            // Only DECRYPT-usage callbacks receive a password, keyStore's; other
                            // callbacks are left unanswered. keyStore must be set whenever
                            // decryption is on, since it is dereferenced here.
                            if (pwcb.getUsage() == WSPasswordCallback.DECRYPT) {
                                pwcb.setPassword(keyStore.getPassword());
                            }
                        }
                    }
                }
            }
        };
    }

    public boolean isRequireTimeStamp() {
        // A field that was never set, or was stored empty, reads as false.
        return Boolean.TRUE.equals(isRequireTimeStamp);
    }

    public void setRequireTimeStamp(boolean requireTimeStamp) {
        // Autoboxing stores a non-null Boolean, so once a setter has run, the field is no longer
        // empty.
        isRequireTimeStamp = requireTimeStamp;
    }

    public boolean isVerifySignature() {
        return Boolean.TRUE.equals(isVerifySignature);
    }

    public void setVerifySignature(boolean verifySignature) {
        isVerifySignature = verifySignature;
    }

    public boolean isDecryptMessage() {
        return Boolean.TRUE.equals(isDecryptMessage);
    }

    public void setDecryptMessage(boolean decryptMessage) {
        isDecryptMessage = decryptMessage;
    }

    public UserKeyStore getTrustStore() {
        return trustStore;
    }

    public void setTrustStore(UserKeyStore trustStore) {
        this.trustStore = trustStore;
    }

    public UserKeyStore getKeyStore() {
        return keyStore;
    }

    public void setKeyStore(UserKeyStore keyStore) {
        this.keyStore = keyStore;
    }
}
