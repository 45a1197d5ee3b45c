package com.branevel.examine.domain.utils.xml;

import com.branevel.examine.domain.i18n.I18nHelper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.Map;

import javax.xml.namespace.QName;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMResult;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.apache.commons.lang.StringUtils;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.io.DOMReader;
import org.dom4j.io.DOMWriter;
import org.dom4j.io.DocumentSource;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.SAXReader;
import org.dom4j.io.XMLWriter;
import org.jaxen.JaxenException;
import org.jaxen.SimpleNamespaceContext;
import org.jaxen.dom4j.Dom4jXPath;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.SAXException;

public class XmlUtils {
	
	private static final Logger logger = LoggerFactory.getLogger(XmlUtils.class);
	/**
	 * One shared factory. Each call creates a new Transformer, because a Transformer must not be
	 * used by several threads at once.
	 */
	private static TransformerFactory transformerFactory = TransformerFactory.newInstance();
	
    /**
     * A Transformer without a stylesheet is an identity transform: the source is copied to the
     * result unchanged.
     */
    public static void transform(Source source, Result result) throws Exception {
    	
        Transformer transformer = transformerFactory.newTransformer();
        transformer.transform(source, result);
    }
    
    /**
     * Gets a source object for the specified file.
     * @param file the file
     * @return the source
     * @exception FileNotFoundException thrown if the file does not exist
     */
    public static Source getSource(File file) throws FileNotFoundException {
    	
        Source src = null;
        String filePath = file.getPath();
        
        if (file.exists()) {
            src = new StreamSource(file);
            // The system id lets relative references inside the file resolve against the file's
            // own location.
            src.setSystemId(filePath);
        } 
        else {
            throw new FileNotFoundException(filePath);
        }
        return src;
    }
    
    /**
     * Converts a DOM document to string.
     *
     * @param domDoc the DOM document
     * @return the string representation
     */
    public static String getDocumentAsString(Document domDoc) {
    	
    	// Returns an empty string, never null, for a null document or a failed transform.
    	// The bytes are decoded as UTF-8, the transformer's default output encoding.
    	String docStr = "";
    	
    	if(domDoc != null) {
	        try {
	            DOMSource source = new DOMSource(domDoc);
	            ByteArrayOutputStream baos = new ByteArrayOutputStream();
	            StreamResult result = new StreamResult(baos);
	            transform(source, result);
	        	docStr = baos.toString("UTF-8");
	        } catch (Exception e) {
	        	logger.error(I18nHelper.str("error.converting.document.to.string") , e);
	        }
    	}
    	return docStr;
    }
    
    /**
     * Instance method, unlike the other converters. Returns null if the DOM document cannot be
     * written.
     */
    public Element convert(org.dom4j.Element dom4jEl) {
    	
    	Element domEl = null;
    	
		// Create a doc object w/ the dom4j Element as root
    	org.dom4j.Document doc1 = DocumentHelper.createDocument();
		doc1.setRootElement(dom4jEl.createCopy());
	
		// Create a org.w3c.dom Document
		DOMWriter writer = new DOMWriter();
		try {
			// Get the Element
			Document doc2 = writer.write(doc1);
			domEl = doc2.getDocumentElement();
			
		} catch (DocumentException e) {
			logger.error(I18nHelper.str("error.processing.dom4j.element"), e);
		}
    	return domEl;
    }

	public static org.dom4j.Element convert(Element domEl) {
		
		org.dom4j.Element dom4jEl = null;

		// Get a new Document Builder instance
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		DocumentBuilder builder = null;
		
		try {
			builder = factory.newDocumentBuilder();

			// Create a new Document and adopt the Element as its root
			Document doc1 = builder.newDocument();
			// adoptNode detaches the element from its original document and parent, so the
			// caller's DOM tree no longer contains it.
			domEl = (Element) doc1.adoptNode(domEl);
			doc1.appendChild(domEl);

			// Create our DOMReader instance
			DOMReader reader = new DOMReader();
			// Returns null if no DocumentBuilder can be created.
			org.dom4j.Document doc2 = reader.read(domEl.getOwnerDocument());
			dom4jEl = doc2.getRootElement();

		} catch (ParserConfigurationException e) {
			logger.error(I18nHelper.str("error.processing.dom.element"), e);
		}

		return dom4jEl;
	}
	
	/**
	 * Only element children count, so an element holding only text returns false.
	 */
	public static boolean hasChildren(org.dom4j.Element dom4jEl) {
		
		boolean hasChildren = false;
		
		if(dom4jEl != null) {
			List childElems = dom4jEl.elements();
			hasChildren = (childElems != null && !childElems.isEmpty());
		}
		return hasChildren;
	}
	
	public static QName getName(Element domEl) {
		
		return new QName(domEl.getNamespaceURI(), domEl.getTagName(), 
				domEl.getPrefix());
	}
	
	// SAXReader that does not resolve external entities or DTDs
	public static SAXReader newSaxReader() {
		
		// Used by all the dom4j parse methods below. Feature failures are logged and parsing goes
		// on with that feature at its default.
		SAXReader reader = new SAXReader();
		try {
			reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		} catch (SAXException e) {
			logger.warn("Could not disable external entities on SAXReader: {}", e.getMessage());
		}
		return reader;
	}
	
	/**
	 * Null or empty input returns null without parsing. Malformed input is logged and also returns
	 * null.
	 */
	public static org.dom4j.Document getDom4JDocument(String xml) {
		
		org.dom4j.Document dom4jDoc = null;
		
		if(StringUtils.isNotEmpty(xml)) {
			try {
				dom4jDoc = newSaxReader().read(new StringReader(xml));
				
			} catch (DocumentException e) {
				logger.error(I18nHelper.str("error.occurred.when.parsing.input.xml.into.dom4j.doc"), xml, e.getMessage());
			}
		}
		
		return dom4jDoc;
	}
	
	/**
	 * A null or missing file returns null without any log entry.
	 */
	public static org.dom4j.Document getDom4JDocFromFile(File file) {
		
		org.dom4j.Document doc = null;
		
		if(file != null && file.exists()) {
			try {
				doc = newSaxReader().read(file);
				
			} catch (DocumentException e) {
				logger.error(I18nHelper.str("error.reading.file.as.dom4j.document"), e.getMessage(), file.getAbsolutePath());
			}
		}
		
		return doc;
	}
	
	public static org.dom4j.Document getDom4JDoc(InputStream stream) {
		
		org.dom4j.Document doc = null;
		
		if(stream != null) {
			try {
				doc = newSaxReader().read(stream);
				
			} catch (DocumentException e) {
				logger.error(I18nHelper.str("error.reading.stream.as.xml.document"), e);
			}
		}
		
		return doc;
	}
	
	/**
	 * Returns an empty string for a null document or a write error. The bytes are decoded with the
	 * encoding set in format, which the writer encodes with.
	 */
	public static String convertDom4JDocToString(org.dom4j.Document dom4jDoc, OutputFormat format) {

		String out = "";
		if(dom4jDoc != null) {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			try {
				XMLWriter writer = new XMLWriter(baos, format);
				writer.write(dom4jDoc);
				out = baos.toString(format.getEncoding());
				
			} catch (UnsupportedEncodingException e) {
				logger.error(I18nHelper.str("error.creating.xmlwriter"), e.getMessage());
				
			} catch (IOException e) {
				logger.error(I18nHelper.str("error.writing.document"), e.getMessage());
			}
		}
		return out;
	}
	
	/**
	 * Evaluates the specified xpath expression using the given document and
	 * namespace context.
	 * 
	 * @param doc document node to be evaluated
	 * @param xpathExpr xpath expression
	 * @param ns namespace context
	 * @return Result of <code>Dom4jXPath.evaluate</code> call
	 * @throws JaxenException
	 */
	public static Object evaluateXPath(org.dom4j.Document doc, String xpathExpr, Map<String, String> ns) throws JaxenException {
		
		// A null document or an empty expression returns null without evaluating. With a null ns
		// map, no namespace prefix in the expression is bound.
		Object result = null;
		
		if(doc != null && StringUtils.isNotEmpty(xpathExpr)) {
			
			Dom4jXPath dom4jXPath = new Dom4jXPath(xpathExpr);
			
			if(ns != null) {
				SimpleNamespaceContext context = new SimpleNamespaceContext(ns);
				dom4jXPath.setNamespaceContext(context);
			}
			
			result = dom4jXPath.evaluate(doc);
		}
		
		return result;
	}

	public static org.w3c.dom.Document getDomDocument(org.dom4j.Document dom4jdoc) throws TransformerException {

		DocumentSource source = new DocumentSource(dom4jdoc);

		DOMResult result = new DOMResult();
		Transformer transformer = transformerFactory.newTransformer();
		transformer.transform(source, result);
		return ((org.w3c.dom.Document) result.getNode());
	}
	
	/**
	 * "{}name" gives a QName with no namespace and local part "name". Anything else goes to
	 * QName.valueOf, which reads "{uri}local" or a bare local name. qname must not be null.
	 */
	public static QName toQName(String qname) {
		
		QName name = null;
		if(qname.startsWith("{}")) {
			name = QName.valueOf(qname.substring(2));
		}
		else {
			name = QName.valueOf(qname);
		}
		return name;
	}

	public static org.w3c.dom.Document getDocument(InputStream is) {

		org.w3c.dom.Document doc = null;
		
		if(is != null) {
			// Create a new document builder factory
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// Namespace awareness makes parsed elements report their namespace URI and prefix
			// instead of null.
			factory.setNamespaceAware(true);
			factory.setXIncludeAware(false);
			factory.setExpandEntityReferences(false);
			
			// A parser that rejects one of these features makes the whole call return null, since
			// the exception is caught below. The SAXReader methods instead carry on.
			try {
				// Do not resolve external entities or DTDs
				factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
				factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
				// Create a document builder
				DocumentBuilder builder = factory.newDocumentBuilder();
				// Parse the document
				doc = builder.parse(is);
				
			// Handle the appropriate exceptions.
			} catch (Exception e) {
				// Any failure returns null. Only the message is logged, not the stack trace.
				logger.error(I18nHelper.str("error.parsing.inputstream.to.build.dom.node"), e.getMessage());
			}
		}
		
		return doc;
	}
}
