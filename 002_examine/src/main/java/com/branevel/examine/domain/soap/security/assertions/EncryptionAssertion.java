/*
 * Persisted assertion that sets up WS-Security encryption for an outgoing CXF message.
 * configureMessage sets the encryption user and any optional algorithms on the WSS4J interceptor,
 * supplies crypto properties under encryption.crypto, and may add the SOAP body and Timestamp to
 * the stored parts set. It then joins those parts into ENCRYPTION_PARTS and appends the Encrypt
 * action. The added parts stay in the entity's set, so later calls reuse them.
 */
package com.branevel.examine.domain.soap.security.assertions;

import com.branevel.examine.domain.i18n.I18nHelper;
import com.branevel.examine.domain.security.keystore.UserKeyStore;
import com.branevel.examine.domain.soap.scenario.SoapScenario;
import com.branevel.examine.domain.utils.CryptoUtil;

import java.util.HashSet;
import java.util.Properties;
import java.util.Set;

import javax.persistence.CascadeType;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.Table;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.text.StrBuilder;
import org.apache.cxf.message.Message;
import org.apache.cxf.ws.security.wss4j.WSS4JOutInterceptor;
import org.apache.ws.security.handler.WSHandlerConstants;

/**
 * adds encryption fields to the soap security header. for detailed configuration see
 * interceptor properties described <code>WS-Security Interceptor configuration</code> section in
 * <a href="http://cxf.apache.org/docs/ws-security.html">Apache CXF WS-Security</a>. with addition
 * to these configurations, a crypto property set is configured for encryption.
 */
@Entity
@Table(name = "ENCRYPT_ASSERT")
public class EncryptionAssertion extends BaseSecurityAssertion {

    /**
     * Message property name that ENC_PROP_REF_ID points WSS4J to for the encryption crypto
     * properties.
     */
    public static final String ENC_REF_ID = "encryption.crypto";
    /**
     * The parts are owned by this assertion: saved and removed with it, and loaded eagerly so they
     * are present when configureMessage runs.
     */
    @OneToMany(cascade = CascadeType.ALL, fetch = FetchType.EAGER, orphanRemoval = true)
    private Set<ElementPart> partsToEncrypt;
    private String certAlias;
    private String encKeyId;
    private String encSymAlg;
    private String encKeyTransportAlg;
    private boolean encryptBody;
    private boolean encryptTimestamp;

    @ManyToOne
    private UserKeyStore userKeyStore;

    @Override
    public void configureMessage(Message msg, SoapScenario scenario) {
        WSS4JOutInterceptor interceptor = msg.get(WSS4JOutInterceptor.class);
        if (interceptor != null) {

            // The same alias is used as encryption user and general user.
            interceptor.setProperty(WSHandlerConstants.ENCRYPTION_USER, certAlias);
            interceptor.setProperty(WSHandlerConstants.USER, certAlias);

            // Optional settings are set only when non-empty; an empty or null value leaves the
            // interceptor's existing setting or WSS4J's default.
            if (StringUtils.isNotEmpty(encKeyId)) {
                logger.debug(I18nHelper.str("setting.encryption.key.id.0", encKeyId));
                interceptor.setProperty(WSHandlerConstants.ENC_KEY_ID, encKeyId);
            }

            if (StringUtils.isNotEmpty(encSymAlg)) {
                logger.debug(I18nHelper.str("setting.encryption.symmetric.algo.0", encSymAlg));
                interceptor.setProperty(WSHandlerConstants.ENC_SYM_ALGO, encSymAlg);
            }

            if (StringUtils.isNotEmpty(encKeyTransportAlg)) {
                logger.debug(I18nHelper.str("setting.encryption.key.transport.algo.0", encKeyTransportAlg));
                interceptor.setProperty(WSHandlerConstants.ENC_KEY_TRANSPORT, encKeyTransportAlg);
            }

            // If no properties are returned, encryption.crypto is not put on the message, though
            // the reference id is still set.
            Properties props = CryptoUtil.getCryptoProperties(certAlias, userKeyStore, getUser());
            interceptor.setProperty(WSHandlerConstants.ENC_PROP_REF_ID, ENC_REF_ID);

            if (props != null) {
                msg.put(ENC_REF_ID, props);
            }

            // Body and timestamp must be added before the parts string is built below, or they
            // would be left out of ENCRYPTION_PARTS.
            if (isEncryptBody()) {
                addBodyToEnc(msg);
            }

            if (isEncryptTimestamp()) {
                addTimestampToEnc(msg);
            }


            // Each part's string form is joined with ";", for example two parts give "a;b"; an
            // empty set gives an empty string.
            StrBuilder builder = new StrBuilder().appendWithSeparators(getPartsToEncrypt(), ";");
            String partsStr = builder.toString();
            logger.trace(I18nHelper.str("enc.parts.0", partsStr));
            msg.put(WSHandlerConstants.ENCRYPTION_PARTS, partsStr);
        }

        // Runs even without an interceptor. Encrypt is appended to the end of the action list
        // unless already contained, so it follows the actions added before it.
        updateAction(msg, WSHandlerConstants.ENCRYPT);
    }

    private void addBodyToEnc(Message msg) {
        ElementPart bodyPart = getBodyPart(msg);
        // getBodyPart returns null when the SOAP message or body cannot be read; in that case
        // nothing is added.
        if (bodyPart != null && !getPartsToEncrypt().contains(bodyPart)) {
            logger.debug(I18nHelper.str("adding.body.part.to.encrypt"));
            // Content mode for the body content, Element mode for the body tag.
            bodyPart.setMode(ElementPart.EncryptionModifier.Content);

            getPartsToEncrypt().add(bodyPart);
        } else {
            logger.trace(I18nHelper.str("body.part.is.either.null.or.already.present.in.parts.to.enc"));
        }
    }

    private void addTimestampToEnc(Message msg) {
        ElementPart tsPart = getTimestampPart(msg);
        // getTimestampPart never returns null, so only an equal part already in the set stops the
        // add.
        if (tsPart != null && !getPartsToEncrypt().contains(tsPart)) {
            logger.debug(I18nHelper.str("adding.timestamp.part.to.encrypt"));
            getPartsToEncrypt().add(tsPart);
        } else {
            logger.trace(I18nHelper.str("timestamp.part.is.either.null.or.already.present.in.parts.to.enc"));
        }
    }

    /**
     * Never returns null: a missing set is replaced by an empty HashSet, so callers can add to it
     * directly.
     */
    public Set<ElementPart> getPartsToEncrypt() {
        if (partsToEncrypt == null) {
            partsToEncrypt = new HashSet<ElementPart>();
        }
        return partsToEncrypt;
    }

    public void setPartsToEncrypt(Set<ElementPart> partsToEncrypt) {
        this.partsToEncrypt = partsToEncrypt;
    }

    public void setEncryptBody(boolean encryptBody) {
        this.encryptBody = encryptBody;
    }

    public boolean isEncryptBody() {
        return encryptBody;
    }

    public String getCertAlias() {
        return certAlias;
    }

    public void setCertAlias(String certAlias) {
        this.certAlias = certAlias;
    }

    public String getEncKeyId() {
        return encKeyId;
    }

    public void setEncKeyId(String encKeyId) {
        this.encKeyId = encKeyId;
    }

    public String getEncSymAlg() {
        return encSymAlg;
    }

    public void setEncSymAlg(String encSymAlg) {
        this.encSymAlg = encSymAlg;
    }

    public String getEncKeyTransportAlg() {
        return encKeyTransportAlg;
    }

    public void setEncKeyTransportAlg(String encKeyTransportAlg) {
        this.encKeyTransportAlg = encKeyTransportAlg;
    }

    public UserKeyStore getUserKeyStore() {
        return userKeyStore;
    }

    public void setUserKeyStore(UserKeyStore userKeyStore) {
        this.userKeyStore = userKeyStore;
    }

    public boolean isEncryptTimestamp() {
        return encryptTimestamp;
    }

    public void setEncryptTimestamp(boolean encryptTimestamp) {
        this.encryptTimestamp = encryptTimestamp;
    }
}
