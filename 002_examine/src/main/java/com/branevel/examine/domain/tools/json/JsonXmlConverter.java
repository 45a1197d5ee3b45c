/*
 * Converts JSON text to XML text using either Jettison's BadgerFish convention or its mapped
 * convention. The BadgerFish path streams events from a BadgerFish reader into a UTF-8 StAX writer
 * and can compact whitespace afterwards. The mapped path configures namespace handling, builds a
 * DOM from a MappedXMLStreamReader and serializes it to a string. Null or empty input logs a
 * warning and returns null, while malformed JSON or writer failures propagate as exceptions.
 */
package com.branevel.examine.domain.tools.json;

import com.branevel.examine.domain.i18n.I18nHelper;
import com.branevel.examine.domain.utils.xml.Stax2DomBuilder;
import com.branevel.examine.domain.utils.xml.XmlFormattingUtils;
import com.branevel.examine.domain.utils.xml.XmlUtils;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.Map;

import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamWriter;

import org.apache.commons.lang.StringUtils;
import org.apache.cxf.staxutils.StaxUtils;
import org.codehaus.jettison.AbstractXMLStreamReader;
import org.codehaus.jettison.badgerfish.BadgerFishXMLStreamReader;
import org.codehaus.jettison.json.JSONObject;
import org.codehaus.jettison.mapped.Configuration;
import org.codehaus.jettison.mapped.MappedNamespaceConvention;
import org.codehaus.jettison.mapped.MappedXMLStreamReader;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;

public class JsonXmlConverter {

    public static final Logger log = LoggerFactory.getLogger(JsonXmlConverter.class);

    
    public String jsonToXmlUsingBadgerFish(String json, BadgerFishNotationConfig config) throws Exception {
    	
    	String xml = null;
    	// isNotEmpty treats null and "" alike, so both lead to a null result rather than an
    	// exception.
    	if (StringUtils.isNotEmpty(json)) {
			JSONObject jsonObject = new JSONObject(json);
			BadgerFishXMLStreamReader reader = new BadgerFishXMLStreamReader(jsonObject);
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			XMLStreamWriter writer = XMLOutputFactory.newInstance().createXMLStreamWriter(baos, "UTF-8"); //$NON-NLS-1$
			// copy pulls every event from the reader into the writer; the writer is flushed and
			// closed before the byte buffer is read, so buffered output is included.
			StaxUtils.copy(reader, writer);
			reader.close();
			writer.flush();
			writer.close();
			// Bytes are decoded as UTF-8, the same charset the writer encodes with.
			xml = baos.toString("UTF-8"); //$NON-NLS-1$
            
            // Compaction runs on the finished string; with a null config or the flag unset, the
            // XML is returned as the writer produced it.
            if (config != null && (config.isIgnoreWhiteSpace())) {
                log.debug(I18nHelper.str("compacting.generated.xml.to.remove.whitespaces")); //$NON-NLS-1$
                xml = XmlFormattingUtils.getRawXml(xml);
            }

            log.trace(I18nHelper.str("converted.input.json.to.output.xml1"), json, xml); //$NON-NLS-1$
		} else {
    		log.warn(I18nHelper.str("input.json.string.is.empty.cannot.convert.to.xml")); //$NON-NLS-1$
    	}

    	return xml;
    }
		
    public String jsonToXmlUsingMapped(String json, MappedNotationConfig config) throws Exception {
    	
    	String xml = null;
    	if (StringUtils.isNotEmpty(json)) {
			JSONObject jsonObject = new JSONObject(json);
			// Defaults for a null config: namespaces are kept and the namespace map is empty.
			boolean ignoreNs = false;
			Map<String, String> xnsTojsns = null;
			if (config != null) {
				ignoreNs = config.isIgnoreNamespace();
				xnsTojsns = config.getXmlnsToJsnsMap();
			}
	        Configuration cfg = new Configuration();
	        if (ignoreNs) {
	        	log.debug(I18nHelper.str("configuration.set.to.ignore.xmlns")); //$NON-NLS-1$
	        	cfg.setIgnoreNamespaces(ignoreNs);
	        }
	        // The map is null only when config is null, since getXmlnsToJsnsMap creates one on
	        // demand.
	        if (xnsTojsns == null) {
	        	xnsTojsns = new HashMap<String, String>(); // create an empty hashmap
	        }
	        cfg.setXmlToJsonNamespaces(xnsTojsns);
	        MappedNamespaceConvention convention = new MappedNamespaceConvention(cfg);
	        AbstractXMLStreamReader reader = new MappedXMLStreamReader(jsonObject, convention); // built-in conversion from json to xml
	        // The DOM is built from the mapped reader's events and then serialized by XmlUtils.
	        Document doc = (new Stax2DomBuilder()).build(reader); // make document from the built-in xml
	        xml = XmlUtils.getDocumentAsString(doc);
	        reader.close();

            log.trace(I18nHelper.str("converted.input.json.to.output.xml"), json, xml); //$NON-NLS-1$
    	} else {
    		log.warn(I18nHelper.str("input.json.is.empty.cannot.convert.to.xml")); //$NON-NLS-1$
    	}

    	return xml;    	
    }

}
