/*
 * Re-serializes XML strings with dom4j, either pretty-printed or compact, and parses them through
 * a SAXReader with external entities and DTD loading switched off. When parsing fails, the failure
 * is logged and the input string comes back unchanged; a write failure in the Document overload
 * yields null.
 */
package com.branevel.examine.domain.utils.xml;

import com.branevel.examine.domain.i18n.I18nHelper;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.SAXReader;
import org.dom4j.io.XMLWriter;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xml.sax.SAXException;

public class XmlFormattingUtils {

private static final Logger log = LoggerFactory.getLogger(XmlFormattingUtils.class);
	
	/**
	 * For example, input that is not well formed, such as an unclosed tag, is logged and returned
	 * as given.
	 */
	public static String getFormattedXml(String xmlString) {
		
		
		String result = xmlString;
		Document doc = null;
		try {
			doc = parseText(xmlString);
			result = getFormattedXml(doc);
			
		} catch (DocumentException e) {
			
			String errmsg = I18nHelper.str("input.xml.content.is.malformed.error");
			log.error(errmsg, e.getMessage());
		}

		return result;
		
	}
	
	public static String getFormattedXml(Document doc) {
		
		// Pretty-print puts nested elements on their own indented lines.
		OutputFormat format = OutputFormat.createPrettyPrint();
		StringWriter strWriter = new StringWriter();
		XMLWriter writer = new XMLWriter(strWriter, format);
		String value = null;
		
		try {
			writer.write(doc);
			value = strWriter.toString();
			
		} catch (IOException e) {
			String errmsg = I18nHelper.str("io.error.occurred.when.preparing.formatted.xml.for.document.error");
			log.error(errmsg, e.getMessage());
			
		} finally {
			// The writer is closed in finally, after the text has been taken from the
			// StringWriter.
			close(writer);
		}
		return value;

	}
	
	public static String getRawXml(String xmlString) {

		// Compact format drops whitespace-only text between elements, so indented input collapses
		// onto one line.
		OutputFormat format = OutputFormat.createCompactFormat();
		StringWriter strWriter = new StringWriter();
		XMLWriter writer = new XMLWriter(strWriter, format);
		String value = xmlString;
		
		try {
			Document doc = parseText(xmlString);
			writer.write(doc);
			value = strWriter.toString();
			
		} catch (Exception e) {
			String errmsg = I18nHelper.str("input.xml.is.malformed.error");
			log.error(errmsg, e.getMessage());

		} finally {
			close(writer);
		}
		return value;
	}
	
	// parses text with a SAXReader that does not resolve external entities or DTDs
	private static Document parseText(String text) throws DocumentException {
		
		SAXReader reader = new SAXReader();
		try {
			reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		} catch (SAXException e) {
			// If a feature is unsupported, the reader still parses with its default settings.
			log.warn("Could not disable external entities on SAXReader: {}", e.getMessage());
		}
		return reader.read(new StringReader(text));
	}
	
	private static void close(XMLWriter writer) {
		
		try {
			writer.close();
		} catch (IOException e) {
			log.error(I18nHelper.str("could.not.close.writer"), e);
		}
	}
}
