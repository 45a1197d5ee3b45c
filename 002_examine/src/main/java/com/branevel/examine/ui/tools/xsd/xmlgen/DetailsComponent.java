/*
 * Right-hand pane of the XML generator, which stacks the element-name bar above the schema/XML
 * tabs. It turns each GenerateXmlEvent from the event router into generated XML shown in the tabs.
 * The event carries the schema path, root element QName and options, and the schema is loaded
 * again from that path for every event before it is handed to SchemaTypeXmlGenerator.
 * displaySchema sends the same file to both children, while clearSchema only clears the tabs.
 */
package com.branevel.examine.ui.tools.xsd.xmlgen;

import com.branevel.examine.ExamineApp;
import com.branevel.examine.domain.events.EventSubscriber;
import com.branevel.examine.domain.i18n.I18nHelper;
import com.branevel.examine.domain.utils.xmlgen.SchemaTypeXmlGenerator;
import com.branevel.examine.domain.utils.xmlgen.SchemaUtil;
import com.branevel.examine.domain.utils.xmlgen.XmlGenOptions;
import com.vaadin.ui.VerticalLayout;

import java.io.File;
import java.io.FileNotFoundException;

import javax.xml.namespace.QName;

import org.apache.ws.commons.schema.XmlSchemaCollection;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The main UI for the XML generator module.
 */
public class DetailsComponent extends VerticalLayout {

	public static final Logger   log = LoggerFactory.getLogger( DetailsComponent.class );


	private ElementNamesComponent hlOpts ;
	private XsdXmlTabs xsdXmlTabs ;

	
	/**
	 * Default constructor.
	 */
	public DetailsComponent() {
		initUI() ;
		// Subscribing after initUI means every handled event finds both child components already
		// built.
		ExamineApp.get().getEventRouter().addSubscriber( this ) ;
	}
	
	
	@EventSubscriber( GenerateXmlEvent.class )
	public void handleGenerateXmlEvent( GenerateXmlEvent evt ) {
		XmlGenOptions options = evt.getOptions();
		QName elementName = evt.getRootElName();
		try {
			// The schema collection is built from the path carried by the event, not from the file
			// last passed to displaySchema.
			XmlSchemaCollection schemaCollection = SchemaUtil.getSchemaCollection(evt.getSchemaFilePath(), null);
			SchemaTypeXmlGenerator xmlgen = new SchemaTypeXmlGenerator( schemaCollection, options );
			String xml = xmlgen.generateXml( elementName );
			log.trace( I18nHelper.str("generated.xml.for.qname.n"), elementName, xml );
			getXsdXmlTabs().displayGeneratedXml( xml );
		}
		catch ( FileNotFoundException e ) {
			// Only a missing schema file is caught here; it is logged and the tabs keep whatever
			// XML they showed before.
			log.error( I18nHelper.str("error.occurred.when.trying.to.generate.xml.from.schema"), e );
		}
	}
	
	
	private void initUI() {
		setSpacing( true );
		setSizeFull();
		addComponent( getOptionsComponent() );
		addComponent( getXsdXmlTabs() );
		// Expand ratio 1 gives the tabs all height left over after the options bar.
		setExpandRatio( getXsdXmlTabs(), 1 );
	}
	
	
	private XsdXmlTabs getXsdXmlTabs() {
		if ( xsdXmlTabs == null ) {
			xsdXmlTabs = new XsdXmlTabs() ;
		}
		return xsdXmlTabs;
	}
	
	
	/**
	 * Gets the snippet of UI that displays the schema's elements names, and the "generate" button.
	 */
	public ElementNamesComponent getOptionsComponent() {
		if ( hlOpts == null ) {
			hlOpts = new ElementNamesComponent() ;
		}
		return hlOpts;
	}
	
	
	public void clearSchema() {
		getXsdXmlTabs().clearSchema() ;
	}


	public void displaySchema( File schemaFile ) {
		getXsdXmlTabs().displaySchema( schemaFile ) ;
		getOptionsComponent().displaySchema( schemaFile ) ;
	}
	

}
