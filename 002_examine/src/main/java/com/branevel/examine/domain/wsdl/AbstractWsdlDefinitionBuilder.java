package com.branevel.examine.domain.wsdl;

import com.branevel.examine.domain.i18n.I18nHelper;

import javax.wsdl.Definition;
import javax.wsdl.WSDLException;
import javax.wsdl.factory.WSDLFactory;
import javax.wsdl.xml.WSDLReader;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xml.sax.InputSource;

/**
 * 
 * <p>The superclass of all of the WSDL definition builders
 * (e.g., FileWsdlDefinitionBuilder, HttpWsdlDefinitionBuilder).
 * 
 */
public abstract class AbstractWsdlDefinitionBuilder implements IWsdlDefinitionBuilder {

    protected static final Logger logger = LoggerFactory.getLogger(AbstractWsdlDefinitionBuilder.class);
    WSDLReader reader;

    /**
     * Constructs the base type instance.  Creates an instance of WSDLReader.
     */
    protected AbstractWsdlDefinitionBuilder() {
	// If the WSDL4J factory cannot be created, the error is only logged and reader stays null.
	try {
	    reader = WSDLFactory.newInstance().newWSDLReader();
	} catch (WSDLException e) {
	    logger.error(I18nHelper.str("error.getting.wsdlreader.instance"), e);
	}
    }

    /**
     * Gets the WSDL definition from a document.
     * <p>
     * After obtaining the input stream, you can use this method to convert the
     * input stream into a Definition.
     * 
     * @param inputSource
     * @param baseUri
     * @return Definition
     * @throws WSDLException
     */
    protected Definition getDefinition(InputSource inputSource, String baseUri) throws WSDLException {
	// baseUri is the context against which relative imports in the WSDL are resolved.
	return reader.readWSDL(baseUri, inputSource);
    }
}
