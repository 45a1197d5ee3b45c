package com.branevel.examine.domain.wsdl;

import com.branevel.examine.domain.exceptions.RequestCreationException;
import com.branevel.examine.domain.i18n.I18nHelper;
import com.branevel.examine.domain.utils.xmlgen.SchemaTypeXmlGenerator;

import java.util.List;

import javax.xml.namespace.QName;
import javax.xml.soap.SOAPBody;
import javax.xml.soap.SOAPElement;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPMessage;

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
 * <p>Responsible for building a SOAP document/literal message from a 
 * description of a SOAP operation.  
 * <p>This includes building all of the XML in the 
 * "body" of the message for child elements.  The SOAP header is not built
 * by this class.
 * 
 */
public class DocLitMessageBuilder extends AbstractSoapMessageBuilder {

    private BindingOperationInfo binOpInfo;
    private SchemaTypeXmlGenerator xmlGen;
    private static final Logger logger = LoggerFactory.getLogger(DocLitMessageBuilder.class);

    /**
     * Constructs an instance using a CXF SoapVersion and a CXF
     * BindingOperationInfo instance to use as the description of the SOAP
     * operation.
     * 
     * @param   soapVer CXF SoapVersion instance.
     * @param   binOpInfo   CXF BindingOperationInfo instance.
     */
    public DocLitMessageBuilder(SoapVersion soapVer, BindingOperationInfo binOpInfo) {
	super(soapVer);
	this.binOpInfo = binOpInfo;
    }

    /**
     * Gets a SOAP document/literal message for the operation described by the
     * BindingOperationInfo instance
     * <code>org.apache.cxf.service.model.BindingOperationInfo</code> provided
     * in the constructor.
     * 
     * @return the document/literal SOAP message
     * @throws RequestCreationException
     *                 if the request cannot be created for any reason.
     */
    public SOAPMessage buildMessage() throws RequestCreationException, DocumentException {
	SOAPMessage msg = null;
	// Without binding operation info there is nothing to build, and null is returned.
	if (binOpInfo != null) {
	    OperationInfo opInfo = binOpInfo.getOperationInfo();
	    BindingMessageInfo inMsgInfo = binOpInfo.getInput();
	    List<MessagePartInfo> parts = inMsgInfo.getMessageParts();
	    int numParts = parts.size();
	    logger.debug(I18nHelper.str("binding.operation.info.0.input.message.parts.size.1",opInfo.getName(),numParts));
	    // More than one part only produces a warning. Every part is still added to the body.
	    if (numParts > 1) {
		logger.warn(I18nHelper.str("operation.0.has.more.than.one.part.specified.is.not.bp.1.0.compliant",opInfo.getName()));
	    }
	    msg = buildMessage(parts);
	}

	return msg;
    }

    protected SOAPMessage buildMessage(List<MessagePartInfo> parts) {
	SOAPMessage msg = getMessage();
	try {
	    if (parts != null) {
		SOAPBody body = msg.getSOAPBody();
		DocumentFactory fac = DocumentFactory.getInstance();
		Document doc = fac.createDocument();
		// Each part becomes its own child of the SOAP body, in list order.
		for (MessagePartInfo part : parts) {
		    logger.debug(I18nHelper.str("generating.element.for.part")+part.getName());
		    Element elem = getElementForPart(fac, part);
		    // A dom4j document holds one root element, so each part is made the root, converted to
		    // DOM, then removed before the next part is added.
		    doc.add(elem);
		    // convert the document to a org.w3c.dom.Document
		    org.w3c.dom.Document domDoc = new DOMWriter().write(doc);
		    SOAPElement bodyEl = getSOAPElement(domDoc);
		    body.addChildElement(bodyEl);
		    // Detaching here lets the next iteration add its element as the root.
		    doc.remove(elem); // remove the element from the document
		}
	    }
	} catch (SOAPException e) {
	    throw new IllegalStateException(e);
	} catch (DocumentException e) {
	    throw new IllegalStateException(e);
	}
	return msg;
    }

    /**
     * The element name and content come from the schema element declared for the part, not from
     * the part name or type.
     */
    protected Element getElementForPart(DocumentFactory fac, MessagePartInfo part) {
	Element partEl = null;
	SchemaTypeXmlGenerator xmlGenerator = getXmlGenerator();
	if (xmlGenerator != null) {
	    QName elName = part.getElementQName();
	    partEl = xmlGenerator.generateElement(elName);
	    if (logger.isTraceEnabled()) {
		logger.trace(I18nHelper.str("complete.part.0.element.xml.1",part.getName(),partEl.asXML()));
	    }
	} else {
	    logger.warn(I18nHelper.str("could.not.create.an.instance.of.schematypexmlgenerator"));
	}
	return partEl;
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
     * Created from the service schema collection on first use and then cached. It stays null when
     * there is no collection, and creation is tried again on the next call.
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
