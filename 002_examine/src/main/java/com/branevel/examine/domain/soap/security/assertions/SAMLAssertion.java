package com.branevel.examine.domain.soap.security.assertions;

import com.branevel.examine.domain.i18n.I18nHelper;
import com.branevel.examine.domain.soap.scenario.SoapScenario;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Lob;
import javax.persistence.Table;

import org.apache.commons.lang.StringUtils;
import org.apache.cxf.message.Message;
import org.apache.ws.security.WSConstants;
import org.apache.ws.security.handler.WSHandlerConstants;

/**
 * SAML 1.1/SAML 2.0 Tokens for WSSE 1.1 Security Header
 * This kind of token is also allowed, just as the WSSE 1.0 Username and Password token is. Setting an
 * action of SAMLTokenUnsigned tells the Security Interceptor that you want it to add a SAML token
 * to the SOAP header.
 *
 * <br>
 *
 * it is the responsibility of {@link SAMLUnsignedAction} custom action implementation to add
 * assertion from {@code assertion.xml} property into soap header.
 *
 */
@Entity
@Table(name = "SAML_ASSERT")
public class SAMLAssertion extends BaseSecurityAssertion {

    /**
     * Message property key. SAMLUnsignedAction reads the assertion xml from it.
     */
    public static final String ASSERTION_XML = "assertion.xml";
    @Lob
    @Column(name = "ASSERTION_XML")
    private String samlAssertion;

    /**
     * construct using an assertion
     * @param samlAssertion - the assertion xml
     */
    public SAMLAssertion(String samlAssertion) {
        this.samlAssertion = samlAssertion;
    }

    /**
     * No-argument constructor for JPA.
     */
    protected SAMLAssertion() {
    }

    /**
     * return the assertion xml
     * @return the assertion xml
     */
    public String getSamlAssertion() {
        return samlAssertion;
    }

    @Override
    public void configureMessage(Message msg, SoapScenario scenario) {
        // A null or empty assertion leaves the message unchanged, and no action is registered.
        if (StringUtils.isNotEmpty(samlAssertion)) {
            logger.debug(I18nHelper.str("configuring.message.with.saml.assertion"));
            // Maps the unsigned SAML action type to SAMLUnsignedAction for this message's handler.
            getWss4jActionMap(msg).put(new Integer(WSConstants.ST_UNSIGNED), SAMLUnsignedAction.class);
            updateAction(msg, WSHandlerConstants.SAML_TOKEN_UNSIGNED);
            // The xml travels on the message so the custom action can read it back.
            msg.put(ASSERTION_XML, samlAssertion);
        }
    }

    public void setAssertionXml(String assertionXml) {
        this.samlAssertion = assertionXml;
    }
}
