package com.branevel.examine.domain.tools.saml11.adapters;

import com.branevel.examine.config.ConfigUtil;
import com.branevel.examine.domain.i18n.I18nHelper;
import com.branevel.examine.domain.security.keystore.KeyStoreManager;

import java.io.InputStream;

import javax.xml.namespace.QName;

import org.opensaml.Configuration;
import org.opensaml.common.SAMLObject;
import org.opensaml.common.SAMLObjectBuilder;
import org.opensaml.xml.XMLObject;
import org.opensaml.xml.XMLObjectBuilder;
import org.opensaml.xml.XMLObjectBuilderFactory;
import org.opensaml.xml.io.Unmarshaller;
import org.opensaml.xml.io.UnmarshallerFactory;
import org.opensaml.xml.io.UnmarshallingException;
import org.opensaml.xml.parse.XMLParserException;
import org.opensaml.xml.schema.XSString;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Abstract super class for saml adapters
 *
 */
public abstract class AbstractSAMLAdapter {

	public static final Logger log = LoggerFactory.getLogger(AbstractSAMLAdapter.class);

	/**
	 * Read once when the class loads, so the OpenSAML configuration must be initialised before any
	 * adapter class is first used.
	 */
	protected static XMLObjectBuilderFactory builderFactory = Configuration
			.getBuilderFactory();

	/**
	 * Returns object builder for a qname using XMLObjectBuilderFactory
	 *
	 * @param qName
	 * @return builder
	 */
	@SuppressWarnings("unchecked")
	protected <T> T getBuilder(QName qName, Class<T> type) {
		// Returns null when no builder is registered for the qname, and throws ClassCastException
		// when the registered builder is not of the requested type.
		return type.cast(builderFactory.getBuilder(qName));
	}

	/**
	 * Returns samlobject builder and builds object for a qname using
	 * XMLObjectBuilderFactory
	 * {@link XMLObjectBuilderFactory#getBuilder(QName qName)} and
	 * {@link SAMLObjectBuilder#buildObject()}
	 *
	 * @param qName
	 * @param type
	 * @return the built object, or null if no builder is registered for the qname
	 */
	protected <T extends SAMLObject> T getSAMLObject(QName qName, Class<T> type) {

		T samlObj = null;

		// This generic cast is not checked at runtime; a mismatch surfaces in the type.cast below.
		SAMLObjectBuilder<T> builder = (SAMLObjectBuilder<T>) builderFactory
				.getBuilder(qName);
		if (builder != null) {
			samlObj = builder.buildObject();
		}

		return samlObj != null ? type.cast(samlObj) : samlObj;
	}

	/**
	 * Returns xmlobject builder and builds object for a qname using
	 * XMLObjectBuilderFactory
	 * {@link XMLObjectBuilderFactory#getBuilder(QName qName)} and
	 * {@link XMLObjectBuilder#buildObject(QName)}
	 *
	 * @param qName
	 * @param type
	 * @return the built object, or null if no builder is registered for the qname
	 */
	@SuppressWarnings("unchecked")
	protected <T extends XMLObject> T getXMLObject(QName qName, Class<T> type) {

		T xmlObj = null;

		XMLObjectBuilder<T> builder = builderFactory.getBuilder(qName);
		if (builder != null) {
			xmlObj = builder.buildObject(qName);
		}

		return xmlObj != null ? type.cast(xmlObj) : xmlObj;

	}

	protected KeyStoreManager getKeystoreManager() {
		return ConfigUtil.get().getBean(KeyStoreManager.class);
	}

	/**
	 * Wraps the text as an xs:string object, and the schema type name also becomes the element
	 * name. Callers rely on a builder being registered for XSString.TYPE_NAME.
	 */
	protected XSString getStringXMLObject(String text) {
		XSString xss = getXMLObject(XSString.TYPE_NAME, XSString.class);
		xss.setValue(text);

		return xss;
	}

	/**
	 * Returns null when parsing fails, when unmarshalling fails, or when no unmarshaller is
	 * registered for the root element; failures are logged, not thrown. A root of a different type
	 * throws ClassCastException to the caller. The stream is not closed here.
	 */
	@SuppressWarnings("unchecked")
	public <T extends XMLObject> T unmarshall(InputStream is, Class<T> type) {
		T obj = null;
		try {
			Document domDoc = Configuration.getParserPool().parse(is);
			Element domEl = domDoc.getDocumentElement();

			UnmarshallerFactory unmarshallerFactory = Configuration
					.getUnmarshallerFactory();
			Unmarshaller unmarshaller = unmarshallerFactory
					.getUnmarshaller(domEl);
			if (unmarshaller != null) {
				obj = type.cast(unmarshaller.unmarshall(domEl));
			}
		} catch (UnmarshallingException e) {
			// The message template takes two arguments: the error text and the requested type.
			log.error(I18nHelper.str("error.unmarshalling.input.of.type"),
					e.getMessage(), type);
		} catch (XMLParserException e) {
			log.error(I18nHelper.str("error.parsing.input"), e.getMessage());
		}
		return obj;
	}
}
