package com.branevel.examine.domain.utils.xml;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

import org.apache.cxf.staxutils.StaxUtils;
import org.w3c.dom.Document;

/**
 * Builds a DOM document from the events of a StAX reader; CXF's StaxUtils does the work.
 */
public class Stax2DomBuilder {

	/**
	 * Reads the reader to its end. The reader is not closed.
	 */
	public Document build(XMLStreamReader reader) throws XMLStreamException {
		return StaxUtils.read(reader);
	}
}
