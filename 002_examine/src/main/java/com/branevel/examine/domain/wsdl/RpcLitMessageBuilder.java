package com.branevel.examine.domain.wsdl;

import com.branevel.examine.domain.exceptions.RequestCreationException;
import com.branevel.examine.domain.i18n.I18nHelper;
import com.branevel.examine.domain.utils.xmlgen.SchemaTypeXmlGenerator;

import java.io.IOException;
import java.text.MessageFormat;
import java.util.List;

import javax.wsdl.extensions.soap.SOAPBody;
import javax.xml.namespace.QName;
import javax.xml.soap.SOAPElement;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPMessage;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.cxf.binding.soap.SoapVersion;
import org.apache.cxf.service.model.BindingMessageInfo;
import org.apache.cxf.service.model.BindingOperationInfo;
import org.apache.cxf.service.model.MessagePartInfo;
import org.apache.cxf.service.model.OperationInfo;
import org.apache.cxf.service.model.ServiceInfo;
import org.apache.ws.commons.schema.XmlSchemaCollection;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentFactory;
import org.dom4j.Element;
import org.dom4j.io.DOMWriter;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 
 * <p>Responsible for building a SOAP RPC/literal message from a description of
 * a SOAP operation.  This includes building all of the XML in the "body" of
 * the message for child elements.  The SOAP header is not built by this class.
 * <p>
 * Unlike the document/literal style, the RPC/literal document style includes
 * building the RPC operation name message part.  The child elements of this 
 * operation name element correspond to the parts of the messages within the 
 * operation being described.
 * 
 */
public class RpcLitMessageBuilder extends AbstractSoapMessageBuilder {

    private BindingOperationInfo binOpInfo;
    private SchemaTypeXmlGenerator xmlGen;
    private static final Logger logger = LoggerFactory.getLogger(RpcLitMessageBuilder.class);

    /**
     * Constructs an instance using a CXF SoapVersion instance and a CXF
     * BindingOperationInfo instance to describe the SOAP operation being built.
     * 
     * @param   soapVer CXF SoapVersion instance.
     * @param   binOpInfo   CXF BindingOperationInfo instance.
     */
    public RpcLitMessageBuilder(SoapVersion soapVer, BindingOperationInfo binOpInfo) {
	super(soapVer);
	this.binOpInfo = binOpInfo;
    }

    /**
     * Gets a SOAP rpc/literal type message for the operation described by the
     * <code>org.apache.cxf.service.model.BindingOperationInfo</code> provided
     * in the constructor.
     * 
     * @return the rpc/literal SOAP message
     * @throws RequestCreationException
     */
    public SOAPMessage buildMessage() throws RequestCreationException, DocumentException {
	SOAPMessage msg = null;
	if (binOpInfo != null) {
	    BindingMessageInfo input = binOpInfo.getInput();
	    if (input != null) {
		// get the operation name (used as the local name of the rpc
		// root element)
		javax.xml.namespace.QName opName = binOpInfo.getName();
		OperationInfo opInfo = binOpInfo.getOperationInfo();
		List<String> parmOrder = opInfo.getParameterOrdering();
		// The soap:body binding extension supplies the namespace for the RPC wrapper element.
		SOAPBody soapBodyExt = input.getExtensor(SOAPBody.class);
		// With no soap:body extension, the root element has no namespace.
		String nsUri = "";
		if (soapBodyExt != null) {
		    nsUri = soapBodyExt.getNamespaceURI();
		}
		List<MessagePartInfo> parts = input.getMessageParts();
		// The root takes the operation's local name with prefix "ns". For example, operation
		// getQuote with namespace urn:quotes gives <ns:getQuote xmlns:ns="urn:quotes">.
		javax.xml.namespace.QName rootElQName = new javax.xml.namespace.QName(nsUri, opName.getLocalPart(), "ns");
		logger.debug(MessageFormat.format(I18nHelper.str("created.root.element.for.rpc.lit.message.0"),rootElQName));
		try {
		    // build the message, including the enclosing root element
		    // (representing the operation name)
		    msg = buildMessage(rootElQName, parts, parmOrder);
		} catch (SOAPException e) {
		    throw new RequestCreationException("Error creating rpc/lit SOAP Message for operation " + opName, e);
		}
	    }
	}

	return msg;
    }

    /**
     * Returns null if the SOAP message could not be created. Otherwise the whole RPC wrapper is
     * added to the body as a single child element.
     */
    protected SOAPMessage buildMessage(javax.xml.namespace.QName opName, List<MessagePartInfo> parts, List<String> paramOrder) throws SOAPException, DocumentException {
	SOAPMessage msg = getMessage();
	if (msg != null) {
	    javax.xml.soap.SOAPBody body = msg.getSOAPBody();
	    Document doc = getDocument(opName, parts, paramOrder);
	    org.w3c.dom.Document domDoc = new DOMWriter().write(doc);
	    // get the body element for the dom document (for the message)
	    SOAPElement bodyElement = getSOAPElement(domDoc); 
	    // A null element leaves the body without the wrapper and only logs a warning.
	    if (bodyElement != null) {
		body.addChildElement(bodyElement);
	    } else {
		logger.warn(I18nHelper.str("could.not.get.saaj.body.element.for.dom.document"));
	    }
	    // The trace dump writes the full message to standard output, not to the logger.
	    if (logger.isTraceEnabled()) {
		logger.trace(I18nHelper.str("created.soap.message"));
		try {
		    msg.writeTo(System.out);
		} catch (IOException e) {
		    e.printStackTrace();
		}
	    }
	}

	return msg;
    }

    private void writeDoc(org.w3c.dom.Document domDoc) {
	try {
	    System.out.println(I18nHelper.str("dom.document.contents"));
	    TransformerFactory tf = TransformerFactory.newInstance();
	    Transformer transformer = tf.newTransformer();
	    transformer.transform(new DOMSource(domDoc), new StreamResult(System.out));
	} catch (Exception e) {
	    e.printStackTrace();
	}
    }

    /**
     * Builds the RPC wrapper: one root element named for the operation, with one child per part.
     * With null or empty parts the root is returned with no children.
     */
    protected Document getDocument(javax.xml.namespace.QName rootElName, List<MessagePartInfo> parts, List<String> paramOrder) {
	DocumentFactory fac = DocumentFactory.getInstance();
	Element rootEl = fac.createElement(getDom4jQName(rootElName));
	// now add the part elements in the order CXF provides for the
	// parameter order of the
	// operation definition (e.g., from the WSDL definition)
	if (parts != null && !parts.isEmpty()) {
	    // When a parameter order is given, only the parts it names are added, in that order. Parts
	    // not listed are left out, and names that match no part are skipped with a warning.
	    if (paramOrder != null && !paramOrder.isEmpty()) {
		// add the elements in the order specified in the parameter
		// order list
		logger.debug(I18nHelper.str("parameter.order.is.specified.adding.in.specified.order"));
		// A name listed twice adds a freshly generated element for that part twice.
		for (String parm : paramOrder) {
		    MessagePartInfo part = getPart(parts, parm);
		    if (part != null) {
			Element partEl = getElementForPart(fac, part);
			logger.trace(I18nHelper.str("got.part.element")+partEl);
			if (partEl != null) {
			    rootEl.add(partEl);
			} else {
			    logger.warn(I18nHelper.str("could.not.build.dom4j.element.for.part")+part.getName());
			}
		    } else {
			logger.warn(MessageFormat.format(I18nHelper.str("could.not.find.a.message.part.with.name.0.specified.in.parameter.order"), parm));
		    }
		}
	    } else {
		// add the parts in the order we encounter them (we are not
		// enforcing a specific order!)
		logger.debug(I18nHelper.str("no.parameter.order.specified.adding.part.elements.in.on.particular.order"));
		for (MessagePartInfo part : parts) {
		    Element el = getElementForPart(fac, part);
		    rootEl.add(el);
		}
	    }
	}
	return fac.createDocument(rootEl);
    }

    /**
     * The part element is unqualified and named by the part's local name. Its content is generated
     * from the part's schema type rather than from an element declaration.
     */
    protected Element getElementForPart(DocumentFactory fac, MessagePartInfo part) {
	Element partEl = null;
	SchemaTypeXmlGenerator xmlGenerator = getXmlGenerator();
	if (xmlGenerator != null) {
	    javax.xml.namespace.QName partName = part.getName(); // get the part name
	    logger.debug(I18nHelper.str("generating.xml.for.part")+partName);
	    partEl = fac.createElement(partName.getLocalPart());
	    javax.xml.namespace.QName typeName = part.getTypeQName();
	    xmlGenerator.generateXmlForType(typeName, partEl);
	    if (logger.isTraceEnabled()) {
		logger.trace(MessageFormat.format(I18nHelper.str("complete.part.0.element.xml.1"),partName, partEl.asXML()));
	    }
	} else {
	    logger.warn(I18nHelper.str("could.not.create.an.instance.of.schematypexmlgenerator1"));
	}
	return partEl;
    }

    /**
     * Matches on the local part of the part name only. The first match wins, and null is returned
     * when none matches.
     */
    private MessagePartInfo getPart(List<MessagePartInfo> parts, String name) {
	MessagePartInfo partInfo = null;
	for (MessagePartInfo part : parts) {
	    if (part.getName().getLocalPart().equals(name)) {
		partInfo = part;
		break;
	    }
	}
	return partInfo;
    }

    /**
     * Null when there is no binding operation info.
     */
    private XmlSchemaCollection getSchemaCollection() {
	XmlSchemaCollection schemaColl = null;
	if (binOpInfo != null) {
	    ServiceInfo service = binOpInfo.getBinding().getService();
	    schemaColl = service.getXmlSchemaCollection().getXmlSchemaCollection();
	}
	return schemaColl;
    }

    /**
     * Created on first use and cached. It stays null, and creation is tried again on the next
     * call, when no schema collection is available.
     */
    private SchemaTypeXmlGenerator getXmlGenerator() {
	if (xmlGen == null) {
	    XmlSchemaCollection schemaColl = getSchemaCollection();
	    if (schemaColl != null) {
		xmlGen = new SchemaTypeXmlGenerator(schemaColl);
	    }
	}
	return xmlGen;
    }

}
