package com.branevel.examine.domain.policy;

import com.branevel.examine.config.ConfigUtil;
import com.branevel.examine.domain.i18n.I18nHelper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.Serializable;
import java.io.StringReader;
import java.util.Iterator;
import java.util.Map;

import javax.xml.namespace.QName;
import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

import org.apache.commons.io.IOUtils;
import org.apache.cxf.bus.CXFBusImpl;
import org.apache.cxf.ws.policy.PolicyBuilderImpl;
import org.apache.neethi.Policy;
import org.apache.neethi.PolicyComponent;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

/**
 * Class containing several convenience methods for accessing policy-related
 * information.
 */
public class PolicyUtils implements Serializable {

	private static final Logger logger = LoggerFactory
			.getLogger(PolicyUtils.class);

	/**
	 * Get the policy corresponding to the provided PolicyData object.
	 * 
	 * @param policyData
	 * @return {@link Policy} or <code>null</code> if one cannot be created.
	 */
	public static Policy getPolicy(PolicyData policyData) {
		// A null PolicyData yields null.
		return (policyData != null ? getPolicy(policyData.getUserName(),
				policyData.getFileName()) : null);
	}

	/**
	 * Get the policy corresponding to the provided user and policy file name.
	 * 
	 * @param username
	 * @param policyFileName
	 * @return {@link Policy} or <code>null</code> if one cannot be created.
	 */
	public static Policy getPolicy(String username, String policyFileName) {
		Policy policy = null;
		PolicyManager policyMgr = ConfigUtil.get()
				.getBean(PolicyManager.class);
		if (policyMgr != null) {
			File policyFile = policyMgr.getPolicyFile(username, policyFileName);
			// getPolicyFile returns null for empty names or paths outside the user's policies dir.
			// Both cases are logged here and give null.
			if (policyFile != null && policyFile.exists()) {
				policy = getPolicyBuilder().getPolicy(
						policyFile);
			} else {
				logger.error(I18nHelper.str("error.reading.policy.file"),
						(policyFile != null ? policyFile.getAbsolutePath() : policyFileName));
			}
		}

		return policy;
	}

	private static PolicyBuilder getPolicyBuilder() {
		PolicyBuilder builder = ConfigUtil.get().getBean(PolicyBuilder.class);
		// Without a Spring bean, each call builds a standalone builder backed by a fresh CXF bus.
		if (builder == null) {
			builder = new PolicyBuilder();
			builder.setBuilderImpl(new PolicyBuilderImpl(new CXFBusImpl()));
		}

		return builder;
	}

	/**
	 * Determine if the policy provided in this input stream is valid or not.
	 * <p>
	 * This means that it is parsed into an XML document whose root element is
	 * named "Policy".
	 * </p>
	 * 
	 * @param is
	 * @return <code>true</code> if the input stream refers to a valid WS-Policy
	 */
	public static boolean isValidPolicyFile(InputStream is) {
		boolean isValid = false;
		if (is != null) {
			// Reads the stream to its end. Checking validity and version needs a fresh stream for
			// each.
			Document doc = getDocument(is);
			// A root named "Policy" in any letter case and any namespace counts. Nothing below the
			// root is checked.
			isValid = doc != null
					&& doc.getRootElement().getName()
							.equalsIgnoreCase("Policy");
		}

		return isValid;
	}

	/**
	 * Attempt to determine the policy namespace version for a policy in the
	 * given input stream.
	 * <ul>
	 * <li>http://www.w3.org/2006/10/ws-policy</li>
	 * <li>http://www.w3.org/ns/ws-policy</li>
	 * <li>http://schemas.xmlsoap.org/ws/2004/09/policy</li>
	 * </ul>
	 * <p>
	 * If an empty string is returned, the input stream could not be parsed.
	 * 
	 * @param is
	 * @return The namespace URI of the root element, or an empty string if the
	 *         input stream could not be parsed.
	 */
	public static String getPolicyVersion(InputStream is) {
		String ver = "";
		if (is != null) {
			Document doc = getDocument(is);
			if (doc != null) {
				// Any parsed root's namespace is returned, and a root with no namespace also
				// yields an empty string.
				ver = doc.getRootElement().getNamespaceURI();
			}
		}

		return ver;
	}

	/**
	 * Determine if <code>policy</code> is already in normal form or not. It is
	 * accomplished by checking the name of the first child element beneath the
	 * converted policy element.
	 * 
	 * @param policy
	 * @return <code>true</code> if the provided policy looks to be normal,
	 *         <code>false</code> if not or in case of error.
	 */
	public static boolean isNormalForm(Policy policy) {
		boolean isNormal = false;
		if (policy != null) {
			Element elem = toElement(policy);
			if (elem != null) {
				// The converted element is already the policy's first child and must be "ExactlyOne"
				isNormal = elem.getName().equals("ExactlyOne");
			} else {
				logger.error(I18nHelper.str("error.converting.policy.instance.to.document"));
			}
		}

		return isNormal;
	}

	private static Document getDocument(InputStream is) {
		Document doc = null;
		try {
			SAXReader reader = new SAXReader();
			// Do not resolve external entities
			reader.setEntityResolver(new EntityResolver() {
				// Every DTD or external entity reference resolves to empty content, so parsing
				// never fetches files or URLs named in the document.
				public InputSource resolveEntity(String publicId, String systemId) {
					return new InputSource(new StringReader(""));
				}
			});
			doc = reader.read(is);

		} catch (DocumentException e) {
			logger.error(I18nHelper
					.str("error.occurred.when.reading.input.stream.to.build.dom.document"), e);
		}
		return doc;
	}

	/**
	 * Convert a {@link PolicyComponent} into a DOM4j element node.
	 * 
	 * @param policyComponent
	 * @return The DOM4j element or <code>null</code> in case of serialization
	 *         error.
	 */
	public static Element toElement(PolicyComponent policyComponent) {
		Element element = null;

		if (policyComponent != null) {

			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			ByteArrayInputStream bais = null;
			XMLStreamWriter writer = null;

			try {
				// Write the policy to the stream
				XMLOutputFactory factory = XMLOutputFactory.newInstance();
				// Let the writer repair namespace declarations
				factory.setProperty(
						"javax.xml.stream.isRepairingNamespaces", true);
				writer = factory.createXMLStreamWriter(baos);
				
				if(policyComponent instanceof Policy) {
					logger.info(I18nHelper.str("serializing.policy.instance.into.dom.element"));
					
					// Remove namespace declaration attributes from the policy
					updatePolicyAttributes((Policy) policyComponent);
					
					policyComponent.serialize(writer);
				} else {
					logger.info(I18nHelper.str("serializing.policycomponent.instance.into.dom.element"));
					// Wrapping a bare component in a Policy gives the document one root, and the
					// component comes back as that root's first child.
					Policy rootPolicy = new Policy();
					rootPolicy.addPolicyComponent(policyComponent);
					rootPolicy.serialize(writer);
				}
				writer.flush();

				// Convert to Document and then Element
				byte[] bytes = baos.toByteArray();
				bais = new ByteArrayInputStream(bytes);
				Document doc = getDocument(bais);
				// A parse failure leaves doc null. The resulting exception is caught below, and
				// null is returned.
				Element rootEl = doc.getRootElement();
				Iterator iter = rootEl.elementIterator();
				if (iter.hasNext()) {
					// For a Policy, the root is the policy itself, so this is its first child, not
					// the policy element.
					element = (Element) iter.next();
					logger.trace(I18nHelper.str("converted.policycomponent.to.dom.element"), element.asXML());
				}

			} catch (Exception e) {
				logger.error(I18nHelper.str("error.serializing.policy.instance"), e);
			} finally {
				if (writer != null) {
					try {
						writer.close();
					} catch (XMLStreamException e) {
						// Ignored.
					}
				}
				IOUtils.closeQuietly(baos);
				IOUtils.closeQuietly(bais);
			}
		}

		return element;
	}

	/**
	 * Remove namespace declaration attributes from the Policy.
	 * 
	 * @param policy
	 */
	@SuppressWarnings("unchecked")
	private static void updatePolicyAttributes(Policy policy) {
		Map attrs = policy.getAttributes();
		Iterator iter = attrs.keySet().iterator();
		while (iter.hasNext()) {
			QName qn = (QName) iter.next();
			// A key marks a declaration if it has either the xmlns prefix or the xmlns namespace
			// URI.
			if (qn.getPrefix().equals("xmlns")
					|| qn.getNamespaceURI()
							.equals("http://www.w3.org/2000/xmlns/")) {
				// Removing through the iterator avoids ConcurrentModificationException while
				// walking the key set.
				iter.remove();
			}
		}
	}
	

	/**
	 * Convert the given PolicyComponent into its String equivalent.
	 * @param policyComponent
	 * @return The String-equivalent representation.
	 * @throws Exception
	 */
	public static String toString(PolicyComponent policyComponent)
			throws Exception {
		String xml = "";
		if (policyComponent != null) {
			XMLStreamWriter writer = null;
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			try {
				// As in toElement, the writer repairs namespace declarations, so a prefix that is
				// both declared and used (e.g. xmlns:wsu and wsu:Id) is declared once.
				XMLOutputFactory factory = XMLOutputFactory.newInstance();
				factory.setProperty("javax.xml.stream.isRepairingNamespaces", true);
				writer = factory.createXMLStreamWriter(baos);
				policyComponent.serialize(writer);
				writer.flush();
				// Decoded as UTF-8, the writer's default encoding.
				xml = baos.toString("UTF-8");
			} finally {
				IOUtils.closeQuietly(baos);
			}
		}

		return xml;
	}
}
