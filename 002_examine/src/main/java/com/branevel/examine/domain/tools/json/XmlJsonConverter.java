/*
 * Converts XML text to JSON text with Jettison's BadgerFish or mapped DOM serializer. Each path
 * can first strip whitespace from the XML, parses it as UTF-8 bytes into a W3C DOM through CXF's
 * DOMUtils, serializes the root element into a byte buffer and returns that buffer as a string.
 * The BadgerFish path first parses the input with dom4j and throws a RuntimeException when that
 * yields null. The mapped path applies the config's namespace map, namespace ignoring and optional
 * string converter.
 */
package com.branevel.examine.domain.tools.json;

import com.branevel.examine.domain.i18n.I18nHelper;
import com.branevel.examine.domain.utils.xml.XmlFormattingUtils;
import com.branevel.examine.domain.utils.xml.XmlUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.apache.cxf.helpers.DOMUtils;
import org.codehaus.jettison.AbstractDOMDocumentSerializer;
import org.codehaus.jettison.badgerfish.BadgerFishDOMDocumentSerializer;
import org.codehaus.jettison.mapped.Configuration;
import org.codehaus.jettison.mapped.MappedDOMDocumentSerializer;
import org.codehaus.jettison.mapped.SimpleConverter;
import org.dom4j.Document;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Element;

public class XmlJsonConverter {

    public static final Logger log = LoggerFactory.getLogger(XmlJsonConverter.class);

    @SuppressWarnings({ "resource", "unused" })
    public String xmlToJsonUsingBadgerFish(String xml, BadgerFishNotationConfig config) throws Exception {
    	
    	String jsonOut = null;
    	String inputXml = xml;
    	// The dom4j parse only gates the conversion; a null result counts as invalid XML, and the
    	// JSON comes from a separate W3C parse below.
    	Document dom4JDoc = XmlUtils.getDom4JDocument(xml);
    	if (dom4JDoc != null) {
            // Only inputXml is compacted; the validity check above ran on the original text.
            if (config != null && (config.isIgnoreWhiteSpace())) {
                inputXml = XmlFormattingUtils.getRawXml(xml);
                log.debug(I18nHelper.str("converted.input.xml.to.compact.xml"), inputXml); //$NON-NLS-1$
            }
            // The string is encoded as UTF-8 and parsed again as a W3C
            // DOM.
            org.w3c.dom.Document doc = DOMUtils.readXml(new ByteArrayInputStream(inputXml.getBytes(StandardCharsets.UTF_8)));
            Element el = doc.getDocumentElement();
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            AbstractDOMDocumentSerializer serializer = new BadgerFishDOMDocumentSerializer(baos);
            serializer.serialize(el);
            // toString() without a charset decodes the bytes with the platform default charset.
            jsonOut = baos.toString();
            log.trace(I18nHelper.str("converted.xml.to.json.output"), jsonOut); //$NON-NLS-1$
            return jsonOut;
    	} else {
    		throw new RuntimeException("Error parsing input content into a valid XML document. Please check the input XML!"); //$NON-NLS-1$
    	}
    }

    @SuppressWarnings("unused")
	public String xmlToJsonUsingMapped(String xml, MappedNotationConfig config) throws Exception {
    	
    	String jsonOut = null;
    	boolean ignoreNamespace = false;
    	Map<String, String> xmlnsToJsnsMap = null;
    	boolean useStringConverter = false;
    	boolean isIgnoreWS = false;
    	// With a null config: namespaces are kept, values are not forced to strings, no whitespace
    	// is removed and the namespace map is empty.
    	if (config != null) {
    	     xmlnsToJsnsMap = config.getXmlnsToJsnsMap();
    	     ignoreNamespace = config.isIgnoreNamespace();
    	     useStringConverter = config.isUseStringConverter();
    	     isIgnoreWS = config.isIgnoreWhiteSpace();
    	}
        Configuration cfg = new Configuration();
        if (xmlnsToJsnsMap == null) {
        	xmlnsToJsnsMap = new HashMap<String, String>();
        }
        cfg.setXmlToJsonNamespaces(xmlnsToJsnsMap);
        cfg.setIgnoreNamespaces(ignoreNamespace);
        // Jettison's SimpleConverter keeps every value as a JSON string instead of inferring
        // numbers or booleans.
        if (useStringConverter) {
        	log.trace(I18nHelper.str("infer.types.is.false.using.string.converter.for.json.property.values")); //$NON-NLS-1$
        	cfg.setTypeConverter(new SimpleConverter());
        }
        if (isIgnoreWS) {
        	log.trace(I18nHelper.str("ignore.ws.true.removing.whitespace.in.input.xml.before.converting.to.json")); //$NON-NLS-1$
            // Here compaction runs before any parse, and parse failures from readXml propagate as
            // exceptions.
            xml = XmlFormattingUtils.getRawXml(xml);
        }
        org.w3c.dom.Document domDoc = DOMUtils.readXml(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
    	// A null DOM leaves jsonOut null, which is returned as is.
    	if (domDoc != null) {
            Element el = domDoc.getDocumentElement();
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            AbstractDOMDocumentSerializer serializer = new MappedDOMDocumentSerializer(baos, cfg);
            serializer.serialize(el);
            jsonOut = baos.toString();
            log.trace(I18nHelper.str("converted.xml.to.json.output"), jsonOut); //$NON-NLS-1$
    	}
        return jsonOut;	
    }

}
