package com.branevel.examine.ui.tools.xsd.xmlgen;

import com.branevel.examine.domain.events.Event;
import com.branevel.examine.domain.utils.xmlgen.XmlGenOptions;

import javax.xml.namespace.QName;

/**
 * An event that contains xml-generation options that are fired after the user
 * has selected a schema and element and pressed the 'generate XML' button.
 */
@Event
public class GenerateXmlEvent {
	private XmlGenOptions options ;
	private QName rootElName ;
	private String schemaFilePath ;
	
	
	/**
	 * The path is absolute, taken from the selected schema file, and handlers reload the schema
	 * from it. rootElName is null when nothing is selected in the combo.
	 */
	public GenerateXmlEvent( XmlGenOptions options, QName rootElName, String schemaFilePath ) {
		this.options      = options ;
		this.rootElName   = rootElName ;
		this.schemaFilePath   = schemaFilePath ;
	}


	public XmlGenOptions getOptions() {
		return options;
	}


	public QName getRootElName() {
		return rootElName;
	}


	public String getSchemaFilePath() {
		return schemaFilePath;
	}
	
}
