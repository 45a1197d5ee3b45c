package com.branevel.examine.domain.utils;

import com.branevel.examine.domain.i18n.I18nHelper;

import java.io.ByteArrayOutputStream;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;

import org.opensaml.saml1.core.Assertion;
import org.opensaml.xml.Configuration;
import org.opensaml.xml.XMLObject;
import org.opensaml.xml.io.MarshallingException;
import org.opensaml.xml.parse.ParserPool;
import org.opensaml.xml.util.XMLObjectHelper;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A utility class for working with SAML XML and corresponding object instances.
 *
 */
public class SAMLUtil {

	public static final Logger log = LoggerFactory.getLogger(SAMLUtil.class);
	
	/**
	 * Marshalls the given XMLObject into its XML string representation.
     * 
     * @param xmlObj the object to marshall
     * @return the XML string representation of {@code xmlObj}
     * @throws MarshallingException thrown if there is a problem marshalling the object
     */
    public static String toString(XMLObject xmlObj) 
    throws MarshallingException {
    	
    	ByteArrayOutputStream baos = new ByteArrayOutputStream();
    	XMLObjectHelper.marshallToOutputStream(xmlObj, baos);
        
        // The serializer writes UTF-8, so the bytes are decoded as UTF-8.
        return new String(baos.toByteArray(), StandardCharsets.UTF_8);
    }
    
    /**
     * This method checks whether the given string contains a valid saml 1.x or 2.x assertion.
     * @param xml the string which is expected to contain either a saml 1.x or 2.x assertion.
     * @return true if the given string contains either a saml 1.x or 2.x assertion, false otherwise.
     */
    public static boolean isValidAssertion(String xml) {
    	
    	// Any unmarshalling failure yields null, which is an instance of neither type, so
    	// malformed XML returns false rather than throwing.
    	XMLObject xmlObject = asXMLObject(xml);
    	// The imported Assertion is the SAML 1 type. The SAML 2 type is named in full.
    	return xmlObject instanceof Assertion || 
    			xmlObject instanceof org.opensaml.saml2.core.Assertion;
    }
    
    /**
     * This method checks whether the given string contains a valid saml 1.x assertion.
     * @param xml the string which is expected to contain a saml 1.x assertion.
     * @return true if the given string contains a saml 1.x assertion, false otherwise.
     */
    public static boolean isValidSAML1xAssertion(String xml) {
    	XMLObject xmlObject = asXMLObject(xml);
    	return xmlObject instanceof Assertion;
    }
    
    /**
     * This method checks whether the given string contains a valid saml 2.x assertion.
     * @param xml the string which is expected to contain a saml 2.x assertion.
     * @return true if the given string contains a saml 2.x assertion, false otherwise.
     */
    public static boolean isValidSAML20Assertion(String xml) {
    	XMLObject xmlObject = asXMLObject(xml);
    	return xmlObject instanceof org.opensaml.saml2.core.Assertion;
    }
	
    /**
     * This method attempts to unmarshall the given XML into an instance of {@code XMLObject}.
     * @param xml the xml to be unmarshalled.
     * @return the unmarshalled {@code XMLObject}, or null if unmarshalling failed.
     */
	private static XMLObject asXMLObject(String xml) {
    	XMLObject xmlObject = null;
    	
    	try {
			// Uses the globally configured parser pool, which exists only after OpenSAML has been
			// bootstrapped.
			ParserPool parserPool = Configuration.getParserPool();
			xmlObject = XMLObjectHelper.unmarshallFromReader(parserPool, 
					new StringReader(xml));
		} catch (Exception e) {
			// Every exception is caught, including one from a null xml, so callers only ever see
			// null.
			log.error(I18nHelper.str("error.unmarshalling.given.xml.into.xmlobject.error"), e.getMessage());
		}
		
		return xmlObject;
    }
}
