/*
 * Top bar of the generator, holding a root-element combo plus Generate and Options links.
 * displaySchema remembers the schema file and fills the combo with the element QNames of every
 * schema that file loads. Generate packs the remembered file path, the selected QName and the
 * current genOptions into a GenerateXmlEvent and fires it on the app's router, where
 * DetailsComponent handles it. genOptions is replaced only when the Options dialog is confirmed
 * with OK.
 */
package com.branevel.examine.ui.tools.xsd.xmlgen;

import com.branevel.examine.ExamineApp;
import com.branevel.examine.domain.i18n.I18nHelper;
import com.branevel.examine.domain.utils.xmlgen.SchemaUtil;
import com.branevel.examine.domain.utils.xmlgen.XmlGenOptions;
import com.branevel.examine.ui.utils.LinkButton;
import com.vaadin.ui.Button;
import com.vaadin.ui.HorizontalLayout;
import com.vaadin.ui.Label;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Collection;
import java.util.HashSet;

import javax.xml.namespace.QName;

import org.apache.ws.commons.schema.XmlSchema;
import org.apache.ws.commons.schema.XmlSchemaCollection;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The bar at the top that contains the schema's element names list, and the "generate" button.
 */
public class ElementNamesComponent extends HorizontalLayout {
	public static final String ICON_GENERATE = "/icons/execute.png" ;
	public static final String ICON_OPTIONS = "/icons/config.png" ;

	private ElementsCombo cboElements ;
	public static final  Logger log = LoggerFactory.getLogger( ElementNamesComponent.class );

	/**
	 * Starts as a default XmlGenOptions, so Generate works before the Options dialog is ever
	 * opened.
	 */
	private XmlGenOptions genOptions = new XmlGenOptions() ;
	private File schemaFile ;

	
	/**
	 * Default constructor.
	 */
	public ElementNamesComponent() {
		initUI() ;
	}


	private void initUI() {
		setSpacing(true) ;
		setMargin(true,false,false,true) ;
		Label lblRootEl = new Label( I18nHelper.str("root.element") ) ;
		addComponent(lblRootEl) ;
		ElementsCombo cboEls = getElementsCombo() ;
		cboEls.setWidth("300px");
		addComponent(cboEls) ;
		LinkButton 	btnGen = new LinkButton( I18nHelper.str("generate"), ICON_GENERATE, new Button.ClickListener() {
			@Override
			public void buttonClick( Button.ClickEvent event ) {
				doGenXml() ;
			}
		}) ;
		LinkButton 	btnOpts = new LinkButton( I18nHelper.str("options"), ICON_OPTIONS, new Button.ClickListener() {
			@Override
			public void buttonClick( Button.ClickEvent event ) {
				doShowOptions() ;
			}
		}) ;
		addComponent( btnGen ) ;
		addComponent( btnOpts ) ;
	}


	private void doShowOptions() {
		// The dialog is seeded with the current options. Overriding handleOk stores the dialog's
		// freshly built options here instead of firing XmlGenOptionsCreatedEvent, so only OK
		// changes what Generate uses.
		OptionsDialog dlg = new OptionsDialog( genOptions ) {
			@Override
			protected void handleOk() {
				genOptions = getOptions() ;
			}
		} ;
		ExamineApp.get().getMainWindow().addWindow( dlg ) ;
	}


	private void doGenXml() {
		// schemaFile stays null until displaySchema receives a non-null file, so before any schema
		// is shown Generate only shows a warning.
		if ( schemaFile != null ) {
			GenerateXmlEvent evt = new GenerateXmlEvent( genOptions, cboElements.getSelectedElement(), schemaFile.getAbsolutePath() ) ;
			ExamineApp.get().getEventRouter().fire( evt ) ;
		}
		else {
			ExamineApp.get().showWarning( I18nHelper.str("select.schema") ) ;
		}
	}


	/**
	 * Gets the element names combo.
	 */
	public ElementsCombo getElementsCombo() {
		if ( cboElements == null ) {
			cboElements = new ElementsCombo() ;
		}
		return cboElements;
	}


	/**
	 * Initializes the snippet embedded in this component to use the specified schema file.
	 */
	public void displaySchema( File schFile ) {
		// A null file is ignored, and the previous schema and combo contents remain.
		if ( schFile != null ) {
			// The file is stored before loading, so a later Generate fires with this path even if
			// loading fails below.
			this.schemaFile = schFile ;
			// A set merges duplicates: if two schemas in the collection yield the same QName, the
			// combo lists it once.
			Collection<QName> allSchElNames = new HashSet<QName>() ;
			String 	schemaFilePath = schFile.getAbsolutePath() ;
			try {
				XmlSchemaCollection schemaCollection = SchemaUtil.getSchemaCollection(schemaFilePath, null);
				if ( schemaCollection != null ) {
					XmlSchema[] schemas = schemaCollection.getXmlSchemas() ;
					for ( XmlSchema xmlSchema : schemas ) {
						Collection<QName> names = SchemaUtil.getElements( xmlSchema ) ;
						if ( names != null && !names.isEmpty() ) {
							log.debug( I18nHelper.str("adding.elements.from.schema.with.tns"), Integer.valueOf( names.size() ), xmlSchema.getTargetNamespace() ) ;
							allSchElNames.addAll( names ) ;
						}
					}
				}
			}
			catch (FileNotFoundException e) {
				// After a missing file the set stays empty, so the combo is cleared below instead
				// of keeping the previous schema's names.
				ExamineApp.get().showError( I18nHelper.str("error1"), 
						I18nHelper.str("could.not.find.schema.file.0.on.disk.please.check.the.server.log", schemaFilePath) ) ;
			}			
			cboElements.displayElementNames( allSchElNames ) ;
		}
	}

	
}
