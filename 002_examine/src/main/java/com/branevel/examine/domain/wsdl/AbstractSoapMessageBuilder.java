package com.branevel.examine.domain.wsdl;

import com.branevel.examine.domain.i18n.I18nHelper;

import javax.xml.soap.MessageFactory;
import javax.xml.soap.SOAPElement;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPFactory;
import javax.xml.soap.SOAPMessage;

import org.apache.cxf.binding.soap.Soap11;
import org.apache.cxf.binding.soap.Soap12;
import org.apache.cxf.binding.soap.SoapVersion;
import org.dom4j.QName;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * 
 * <p>A base type for building SOAP 1.1/1.2 messages.
 * 
 */
public abstract class AbstractSoapMessageBuilder {

    SOAPMessage message;
    SoapVersion soapVer;
    MessageFactory mf11, mf12;
    SOAPFactory soapFactory;
    static final Logger logger = LoggerFactory.getLogger(AbstractSoapMessageBuilder.class);

    /**
     * Constructs an instance using a SoapVersion to build the message with.
     * <p>If a <code>null</code> <code>soapVer</code> instance is specified, 
     * the method <code>buildMessage</code> will default to SOAP 1.1.
     * 
     * @param   soapVer The CXF SoapVersion to use.
     */
    protected AbstractSoapMessageBuilder(SoapVersion soapVer) {
	this.soapVer = soapVer;
    }

    /**
     * Builds the message on the first call and returns the same instance afterwards. Returns null
     * if the factory or the message could not be created.
     */
    protected SOAPMessage getMessage() {
	if (message == null) {
	    buildMessage();
	}
	return message;
    }

    private void buildMessage() {
	// A null version falls back to SOAP 1.1, and the field keeps that value for later calls.
	if (soapVer == null) {
	    soapVer = Soap11.getInstance();
	}
	try {
	    MessageFactory mf = null;
	    if (soapVer instanceof Soap11) {
		logger.debug(I18nHelper.str("creating.soap.1.1.message.factory"));
		mf = getSoap11MessageFactory();
	    } else if (soapVer instanceof Soap12) {
		logger.debug(I18nHelper.str("creating.soap.1.2.message.factory"));
		mf = getSoap12MessageFactory();
	    }
	    // A version that is neither Soap11 nor Soap12 leaves mf null, so only a warning is logged
	    // and message stays null.
	    if (mf != null) {
		message = mf.createMessage();
	    } else {
		logger.warn(I18nHelper.str("could.not.create.message"));
	    }
	} catch (SOAPException e) {
	    e.printStackTrace();
	}
    }

    /**
     * Cached per instance. Returns null when the SAAJ provider cannot create a SOAP 1.1 factory.
     */
    protected MessageFactory getSoap11MessageFactory() {
	if (mf11 == null) {
	    try {
		mf11 = MessageFactory.newInstance("SOAP 1.1 Protocol");
	    } catch (SOAPException e) {
		e.printStackTrace();
	    }
	}
	return mf11;
    }

    /**
     * Cached per instance. Returns null when a SOAP 1.2 factory cannot be created.
     */
    protected MessageFactory getSoap12MessageFactory() {
	if (mf12 == null) {
	    try {
		mf12 = MessageFactory.newInstance("SOAP 1.2 Protocol");
	    } catch (SOAPException e) {
		e.printStackTrace();
	    }
	}
	return mf12;
    }

    /**
     * Uses the default SOAPFactory regardless of soapVer. It is cached, and null if creation
     * failed.
     */
    protected SOAPFactory getSoapFactory() {
	if (soapFactory == null) {
	    try {
		soapFactory = SOAPFactory.newInstance(); // get the default SOAPFactory (using the default SOAP version)
	    } catch (SOAPException e) {
		logger.error(I18nHelper.str("error.creating.soapfactory"), e);
	    }
	}
	return soapFactory;
    }

    protected QName getDom4jQName(javax.xml.namespace.QName qname) {
	// dom4j takes the local name, prefix and namespace URI in that order.
	return QName.get(qname.getLocalPart(), qname.getPrefix(), qname.getNamespaceURI());
    }

    /**
     * Gets the SAAJ SOAP element for a DOM document.
     * <p>
     * This method gets the document element first before creating the SAAJ
     * element.
     * 
     * @param domDoc
     * @return SOAPElement
     */
    protected SOAPElement getSOAPElement(Document domDoc) {
	SOAPElement soapEl = null;
	// A null document yields a null element.
	if (domDoc != null) {
	    Element element = domDoc.getDocumentElement();
	    soapEl = getSOAPElement(element);
	}
	return soapEl;
    }

    private SOAPElement getSOAPElement(Element element) {
	SOAPElement soapEl = null;
	try {
	    soapEl = getSoapFactory().createElement(element);
	} catch (SOAPException e) {
	    throw new IllegalStateException(e);
	}
	return soapEl;
    }

}
