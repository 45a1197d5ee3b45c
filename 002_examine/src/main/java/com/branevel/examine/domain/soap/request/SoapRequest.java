/*
 * Stores a SOAP request as a JPA entity: the envelope text, and the settings used to send it,
 * which are the target port, endpoint, SOAP version, transport protocol, per-transport HTTP and
 * JMS configuration, and a WS-Addressing flag. The envelope is kept as plain text, and
 * getSoapMessage parses it back into a SAAJ message using the stored SOAP version, so both must be
 * set before that call. The HTTP and JMS configuration getters create an empty configuration on
 * first access. The protocol defaults to HTTP.
 */
package com.branevel.examine.domain.soap.request;

import com.branevel.examine.domain.http.HttpConfig;
import com.branevel.examine.domain.i18n.I18nHelper;
import com.branevel.examine.domain.soap.Protocol;
import com.branevel.examine.domain.soap.SoapMessage;
import com.branevel.examine.domain.soap.jms.JmsConfig;
import com.branevel.examine.domain.utils.jpa.PersistableQName;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.MessageFormat;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Lob;
import javax.persistence.OneToOne;
import javax.persistence.Table;
import javax.xml.soap.MessageFactory;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPMessage;

@Entity
@Table(name = "SOAP_REQUEST")
public class SoapRequest extends SoapMessage {
    /**
     * Held as a large object column because a full SOAP envelope can exceed a normal string
     * column; getSoapMessage reads it back as UTF-8 bytes.
     */
    @Lob
    @Column(name = "REQUEST_ENV")
    private String requestEnv;

    /**
     * With cascade ALL, persisting or removing the request does the same to its port name, and
     * likewise to the HTTP and JMS configurations below.
     */
    @OneToOne(cascade={CascadeType.ALL})
    /** Refers to the port used by this request in the invocation */
    private PersistableQName portName;

    private String endpoint;

    /**
     * Passed unchanged to MessageFactory.newInstance in getSoapMessage, so it must be a SAAJ
     * protocol name; SoapRequestBuilder stores "SOAP 1.1 Protocol" or "SOAP 1.2 Protocol".
     */
    private String soapVersion;

    /** Determines the protocol this request is supposed to use to invoke the service */
    private Protocol protocol = Protocol.HTTP;

    @OneToOne(cascade = {CascadeType.ALL})
    /** Configuration for HTTP invocations */
    private HttpConfig httpConfig;

    @OneToOne(cascade = {CascadeType.ALL})
    /** Configuration for JMS invocations */
    private JmsConfig jmsConfig;

    /** Determines if WS Addressing is enabled when sending the SOAP request */
    private boolean isAddressingEnabled;

    /** Do not use directly - needed for persistence */
    protected SoapRequest() {

    }

    public SoapRequest(String name) {
        super(name);
    }

    public String getEndpoint() {
        return endpoint;
    }

    public void setEndpoint(String endpoint) {
        this.endpoint = endpoint;
    }

    public String getRequestEnv() {
        return requestEnv;
    }

    public void setRequestEnv(String requestEnv) {
        this.requestEnv = requestEnv;
    }

    public String getSoapVersion() {
        return soapVersion;
    }

    public void setSoapVersion(String soapVersion) {
        this.soapVersion = soapVersion;
    }

    public Protocol getProtocol() {
        return protocol;
    }

    public void setProtocol(Protocol protocol) {
        this.protocol = protocol;
    }

    /**
     * Creates an empty JmsConfig the first time it finds none, so this getter never returns null.
     * Calling it changes what toString reports: before the first call the JMS flag prints false,
     * and afterwards it prints true.
     */
    public JmsConfig getJmsConfig() {
        if ( jmsConfig == null ) {
            jmsConfig = new JmsConfig();
        }

        return jmsConfig;
    }

    public void setJmsConfig(JmsConfig jmsConfig) {
        this.jmsConfig = jmsConfig;
    }

    public HttpConfig getHttpConfig() {
        if ( httpConfig == null ) {
            httpConfig = new HttpConfig();
        }

        return httpConfig;
    }

    public void setHttpConfig(HttpConfig httpConfig) {
        this.httpConfig = httpConfig;
    }

    public boolean isAddressingEnabled() {
        return isAddressingEnabled;
    }

    public void setAddressingEnabled(boolean addressingEnabled) {
        isAddressingEnabled = addressingEnabled;
    }

    public PersistableQName getPortName() {
        return portName;
    }

    public void setPortName(PersistableQName portName) {
        this.portName = portName;
    }

    /**
     * Returns null rather than throwing when the factory or the parse fails, because both
     * exceptions are only logged. A null requestEnv is not guarded and fails with a
     * NullPointerException.
     */
    public SOAPMessage getSoapMessage() {
        SOAPMessage msg = null;

        MessageFactory msgFac = null;
        try {
            msgFac = MessageFactory.newInstance(soapVersion);
            ByteArrayInputStream stream = new ByteArrayInputStream(requestEnv.getBytes(StandardCharsets.UTF_8));
            msg = msgFac.createMessage(null, stream);
        } catch (SOAPException e) {
            // Either MessageFactory.newInstance or createMessage can raise SOAPException, and both
            // cases are logged under this factory message key.
            logger.error(I18nHelper.str("error.creating.soap.message.factory"), e);
        } catch (IOException e) {
            logger.error(I18nHelper.str("error.creating.soap.message"), e);
        }

        return msg;
    }

    @Override
    public String toString() {
        // The message pattern receives five arguments in this order: endpoint, SOAP version,
        // protocol, whether a JMS config exists, and the addressing flag.
        return MessageFormat.format(I18nHelper.str("soaprequest.tostring"), endpoint, soapVersion, protocol,
                                    (jmsConfig != null), isAddressingEnabled);
    }
}
