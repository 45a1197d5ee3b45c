/*
 * Pane that shows generated XML in a CodeMirror editor, with Format and Export links above it.
 * displayXml replaces the editor text, and Format rewrites the current text through
 * XmlFormattingUtils. Export writes the text to a temporary .xml file and opens it as a download
 * through the main window. Both actions work on whatever the editor holds at the time, including
 * text the user has edited.
 */
package com.branevel.examine.ui.tools.xsd.xmlgen;

import com.branevel.examine.ExamineApp;
import com.branevel.examine.domain.i18n.I18nHelper;
import com.branevel.examine.domain.utils.xml.XmlFormattingUtils;
import com.branevel.examine.ui.utils.FileDownloadResource;
import com.branevel.examine.ui.utils.LinkButton;
import com.vaadin.ui.Button;
import com.vaadin.ui.HorizontalLayout;
import com.vaadin.ui.TextField;
import com.vaadin.ui.VerticalLayout;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.vaadin.codemirror.CodeMirror;
import org.vaadin.codemirror.client.ui.CodeStyle;

/**
 * Simple view that displays generated XML, and gives the option of exporting the XML to a file.
 */
public class XmlInstanceView extends VerticalLayout {
	private static final String ICON_FORMAT = "/icons/format_xml.png" ;
	public static final String 	ICON_EXPORT = "/icons/export.gif" ;
	private TextField 	   tfXmlInstanceEditor ;
	public static final Logger log = LoggerFactory.getLogger( XmlInstanceView.class );
	
	
	public XmlInstanceView() {
		initUI() ;
	}
	
	
	private void initUI() {
		setSpacing( true ) ;
		setSizeFull();
		addComponent( getButtons() ) ;
		addComponent( getXmlInstanceEditor() ) ;
		setExpandRatio( getXmlInstanceEditor(), 1 ) ;
	}
	
	
	private HorizontalLayout getButtons() {
		HorizontalLayout hl = new HorizontalLayout();
		hl.setSpacing( true ) ;
		LinkButton btnFmt = new LinkButton( I18nHelper.str("format"), ICON_FORMAT, new Button.ClickListener() {
			@Override
			public void buttonClick(Button.ClickEvent event) {
				doFormatXml() ;
			}
		}) ;
		LinkButton btnExport = new LinkButton( I18nHelper.str("export"), ICON_EXPORT, new Button.ClickListener() {
			@Override
			public void buttonClick(Button.ClickEvent event) {
				doExport() ;
			}
		}) ;
		hl.addComponent( btnFmt ) ;
		hl.addComponent( btnExport ) ;
		return hl ;
	}
	
	
	private void doExport() {
		// The field is read directly; initUI has already created it through getXmlInstanceEditor.
		String xmlContents = (String) tfXmlInstanceEditor.getValue() ;
		// Null or empty text only produces a warning, and no file is created.
		if ( StringUtils.isNotEmpty( xmlContents ) ) {
			FileWriter writer = null ;
			try {
				// createTempFile inserts a generated part between prefix and suffix, for example
				// xml_instance_123.xml, so each export gets its own file.
				File tmpFile = File.createTempFile( "xml_instance_", ".xml" ) ;
				writer = new FileWriter( tmpFile ) ;
				IOUtils.write( xmlContents, writer ) ;
				FileDownloadResource resource = new FileDownloadResource( tmpFile, ExamineApp.get() ) ;
				ExamineApp.get().getMainWindow().open( resource ) ;
			}
			catch (IOException e) {
				// The exception message is appended to the localized text, and the same string
				// goes both to the log and to the user.
				String err = I18nHelper.str("error.creating.temp.file.to.save.xml.contents") + e.getMessage() ;
				log.error( err ) ;
				ExamineApp.get().showError( err ) ;
			}
			finally {
				// writer is still null if the temp file or FileWriter could not be created, so
				// close is only attempted on a writer that was opened.
				if ( writer != null ) {
					try {
						writer.close();
					}
					catch (IOException e) {
						log.error( I18nHelper.str("error.closing.filewriter"), e );
					}
				}
			}
		}
		else {
			ExamineApp.get().showWarning( I18nHelper.str("text.field.is.empty.no.xml.data.to.export") ) ;
		}
	}


	private void doFormatXml() {
		String value = (String) getXmlInstanceEditor().getValue() ;
		// Empty text is left as it is, so XmlFormattingUtils is only called with content.
		if ( StringUtils.isNotEmpty( value ) ) {
			String formattedXml = XmlFormattingUtils.getFormattedXml( value ) ;
			displayXml( formattedXml ) ;
		}
	}


	public TextField getXmlInstanceEditor() {
		if ( tfXmlInstanceEditor == null ) {
			// The CodeMirror editor is held as a TextField, so the rest of the class reads and
			// sets its value as a plain String.
			tfXmlInstanceEditor = new CodeMirror( "", CodeStyle.XML ) ;
			tfXmlInstanceEditor.setSizeFull() ;
		}
		return tfXmlInstanceEditor;
	}
	
	
	public void displayXml( String xml ) {
		getXmlInstanceEditor().setValue( xml ) ;
	}
	
	
}
