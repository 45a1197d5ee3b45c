package com.branevel.examine.domain.tests.assertions;

import com.branevel.examine.domain.i18n.I18nHelper;
import com.branevel.examine.domain.tests.TestAssertion;
import com.branevel.examine.domain.utils.MessageUtils;
import com.branevel.examine.domain.utils.xml.XmlUtils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.util.List;
import java.util.Map;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.JoinTable;
import javax.xml.soap.SOAPEnvelope;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPMessage;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.cxf.message.Message;
import org.dom4j.Document;
import org.dom4j.DocumentFactory;
import org.dom4j.XPath;
import org.dom4j.io.DOMReader;
import org.hibernate.annotations.CollectionOfElements;

/**
 * Assertion based on the result of executing an xpath expression against the message contents.
 * 
 */
@Entity
public class AssertXPathResult extends TestAssertion {

	/** String representation of the xpath. */
	private String xpath;

	/** Map of namespace prefix, uri pairs. */
	@CollectionOfElements(fetch = FetchType.EAGER)
	@JoinTable(name = "NS_MAP")
	@Column(name = "URI")
	private Map<String, String> nsMap;

	/** Gets xpath expression. */
	public String getXpath() {
		return xpath;
	}

	/** Sets xpath expression. */
	public void setXpath(String xpath) {
		this.xpath = xpath;
	}

	/** Gets namespace map. */
	public Map<String, String> getNamespaceMap() {
		return nsMap;
	}

	/** Sets namespace map. */
	public void setNamespaceMap(Map<String, String> nsMap) {
		this.nsMap = nsMap;
	}

	/** 
	 * Performs evaluation of xpath expression defined for the assertion.
	 * 
	 * <p>If the response object is a valid SOAP message, then it converted to a Document instance and the xpath expression
	 * is evaluated against it.</p>
	 * 
	 * <p>If a SOAPMessage object is null then the message inputStream is accessed and it's contents are used in the 
	 * evaluation via a dom4j Document object.</p>
	 * 
	 * <p>Returns true if the xpath expression selected at least one node.</p>
	 */
	@Override
	public boolean evaluate(Message msg) {
		boolean result = false;			
		SOAPMessage soapMsg = msg.getContent(SOAPMessage.class);
		try {
			if (soapMsg != null) {
				log.trace(I18nHelper.str("getting.xpath.result.using.soap.response"));
				result = getXPathResultFromSOAPResponse(soapMsg);
			}
			else {
				log.trace(I18nHelper.str("getting.xpath.result.using.response.input.stream"));
				String content = MessageUtils.getMessageInputStreamContents(msg);
				// Empty content leaves the assertion failed without a fail cause.
				if (StringUtils.isNotEmpty(content)) {
					Document doc = XmlUtils.getDom4JDocument(content);
					if (doc != null) {
						result = evaluateXPath(doc);
					}
					else {
						// No document could be built, so the assertion fails with only a warning.
						log.warn(I18nHelper.str("could.not.get.a.valid.dom4j.document.instance.for.content"), content);
					}
				}
			}
		} catch (Exception e) {
			// Parse errors, bad xpath syntax and SOAP errors all end here: they are logged and
			// stored as the fail cause, and the result is false.
			log.error(I18nHelper.str("error.occurred.when.evaluating.xpath.expression"), e);
			super.setFailCause(e.getMessage());
		}
		return result;
	}

	/** Gets xpath result from SOAP response. */
	private boolean getXPathResultFromSOAPResponse(SOAPMessage soapMsg) throws SOAPException {
		SOAPEnvelope env = soapMsg.getSOAPPart().getEnvelope();
		// The whole envelope is converted, so the expression is rooted at the Envelope element,
		// not at the body content.
		Document d4jDoc = (new DOMReader()).read(env.getOwnerDocument());
		return evaluateXPath(d4jDoc);
	}

	/** Evaluates xpath against Document instance. */
	private boolean evaluateXPath(Document d4jDoc) {
		boolean result = false;
		XPath xp = getXPath();
		if (xp != null) {
			log.debug(I18nHelper.str("using.xpath.expression") + xp.toString());
			@SuppressWarnings("unchecked")
			List<org.dom4j.Node> nodes = xp.selectNodes(d4jDoc);
			// Only whether nodes were selected counts; their values are not compared. An
			// expression that matches nothing fails.
			result = (nodes != null && nodes.size() > 0);
		}
		return result;
	}
	
	/** 
	 * Gets the contents of the inputStream and resets it for downstream processing.
	 * 
	 * <p>To allow downstream processing to work and xpath assertion to succeed we must obtain the value of the inputStream
	 * and put it into a resettable stream and update the message object. This method is the basis of this logic.</p>
	 */
	protected String getContentFromStream(Message msg) throws IOException {
		// Reading consumes the stream, so the message gets an in-memory copy that later readers
		// can read again.
		String content = "";
		InputStream is = msg.getContent(InputStream.class);
		if (is != null) {
			StringWriter strWriter = new StringWriter();
			try {
				log.trace(I18nHelper.str("making.a.copy.of.the.response.input.stream"));
				IOUtils.copy(is, strWriter);
				content = strWriter.toString();
				msg.setContent(InputStream.class, new ByteArrayInputStream(content.getBytes()));
			} catch (IOException e) {
				// On a copy error, the empty string is returned and the message keeps the original
				// stream, which the finally block closes.
				log.error(I18nHelper.str("error.copying.response.input.stream"), e);
			} finally {
				is.close();
			}
		}
		return content;
	}

	/** 
	 * Gets configured xpath expression as a dom4j instance. 
	 * 
	 * <p>The namespace map is also set on the xpath instance.</p>
	 */
	private XPath getXPath() {
		// The XPath is compiled anew on each call from the current xpath and namespace map.
		XPath xpe = DocumentFactory.getInstance().createXPath(xpath);
		// Every prefix used in the expression needs an entry here that maps it to its namespace
		// URI.
		xpe.setNamespaceURIs(getNamespaceMap());
		return xpe;
	}
}
