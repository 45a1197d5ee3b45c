/*
 * A window that shows SAML 1.1 assertion XML in a CodeMirror XML editor, with a download link and
 * a format button above it. While the window is built, the XML is written to a temporary file that
 * the download link serves. The window is its own close listener, and closing it deletes that
 * file. The format button reindents the stored XML through XmlFormattingUtils.
 */
package com.branevel.examine.ui.tools.saml1;

import com.branevel.examine.ExamineApp;
import com.branevel.examine.domain.i18n.I18nHelper;
import com.branevel.examine.domain.utils.xml.XmlFormattingUtils;
import com.branevel.examine.ui.utils.FileDownloadResource;
import com.branevel.examine.ui.utils.LinkButton;
import com.branevel.examine.ui.utils.ResourceUtils;
import com.branevel.examine.ui.utils.dialogs.BaseDialog;
import com.vaadin.ui.Button;
import com.vaadin.ui.Embedded;
import com.vaadin.ui.HorizontalLayout;
import com.vaadin.ui.Link;
import com.vaadin.ui.VerticalLayout;
import com.vaadin.ui.Window;

import java.io.File;
import java.io.IOException;
import java.util.Date;

import org.apache.commons.io.FileUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.vaadin.codemirror.CodeMirror;
import org.vaadin.codemirror.client.ui.CodeStyle;

public class AssertionDisplayDialog extends BaseDialog implements Window.CloseListener
{
	//==========================================================================
	//  Constants
	//==========================================================================
	
	public static final String   caption        = I18nHelper.str("saml.1.1.assertion");
	public static final String   ICON_DOWNLOAD  = "/icons/download.png";
	public static final String   ICON_FMT       = "/icons/format_xml.png";
	
	public static final Logger log =
		LoggerFactory.getLogger(AssertionDisplayDialog.class);
	
	//==========================================================================
	//  Members
	//==========================================================================
	
	String              assertionXml;
	/**
	 * Set by getTempAssertFile while the window is built and read by windowClose; stays null if
	 * the file could not be created.
	 */
	private File        tmpDownloadFile;
	
	//=====[ components ]=======
	
	private CodeMirror  tfXml;
	
	//==========================================================================
	//  Constructors
	//==========================================================================
	
	public AssertionDisplayDialog(String assertionXml)
	{
		super(caption);
		
		// Must be stored before init runs, because init both writes it to the download file and
		// shows it in the editor.
		this.assertionXml = assertionXml;
		init();
	}

	//==========================================================================
	//  Initialization
	//==========================================================================

	private void init()
	{
		setWidth("800px");
		setHeight("650px");
		setClosable(true);
		// windowClose deletes the download file
		addListener((Window.CloseListener) this);
		center();
		
		VerticalLayout vlMain = new VerticalLayout();
		vlMain.setSizeFull();

		HorizontalLayout hlHdr = new HorizontalLayout();
		hlHdr.setSpacing(true);
		
		// download link
		Embedded download = new Embedded(null,
				ResourceUtils.getIcon(ICON_DOWNLOAD));
		hlHdr.addComponent(download);
		// The file is written once here, so the download serves the XML as passed to the
		// constructor; later formatting or edits in the editor do not reach it.
		hlHdr.addComponent(new Link(I18nHelper.str("download"), new FileDownloadResource(
				getTempAssertFile(),
				ExamineApp.get())));
		
		// format xml
		LinkButton btnFmt = new LinkButton(
			I18nHelper.str("format"),
			ICON_FMT,
			new Button.ClickListener() 
			{
				public void buttonClick(Button.ClickEvent event)
				{
					formatXml();
				}
			});
			
		hlHdr.addComponent(btnFmt);
		vlMain.addComponent(hlHdr);
		
		// text box
		this.tfXml = new CodeMirror("", CodeStyle.XML);
		tfXml.setWidth("99%");
		tfXml.setHeight("100%");
		
		tfXml.setImmediate(true);
		
		tfXml.setValue(this.assertionXml);
		
		vlMain.addComponent(tfXml);
		vlMain.setExpandRatio(tfXml, 1.0f);
		
		setContent(vlMain);
	}
	
	//==========================================================================
	//  Implementation
	//==========================================================================
	
	private void formatXml()
	{
		// Reformats the stored string rather than the editor's content, so text typed into the
		// editor is replaced by the formatted stored XML.
		this.assertionXml = XmlFormattingUtils.getFormattedXml(this.assertionXml);
		this.tfXml.setValue(this.assertionXml);
	}
	
	private File getTempAssertFile()
	{
		try
		{
			// The millisecond timestamp is only a name prefix; createTempFile adds its own unique
			// part and the .xml suffix.
			this.tmpDownloadFile =
			File.createTempFile("saml11-assertion-" + (new Date()).getTime(),
								".xml");

			FileUtils.writeStringToFile(this.tmpDownloadFile, this.assertionXml);
		}
		catch (IOException e)
		{
			// After a failure the method still returns the field: null if the file was never
			// created, or the created file if only the write failed.
			ExamineApp.get().showError(
				I18nHelper.str("error.creating.download.file"), e.getMessage());
		}
		return this.tmpDownloadFile;
	}

	//==========================================================================
	//  CloseListener implementation
	//==========================================================================
	
	public void windowClose(Window.CloseEvent e)
	{
		// delete the tmp file
		if (this.tmpDownloadFile != null && this.tmpDownloadFile.exists())
		{
			// File.delete reports failure by returning false rather than throwing, so the result
			// is checked and logged with the file path as the message argument.
			boolean delete = this.tmpDownloadFile.delete();
			if (!delete)
				log.warn(I18nHelper.str("could.not.delete.tmp.file"),
					this.tmpDownloadFile.getPath());
			else
				log.debug(I18nHelper.str("deleted.tmp.download.file"),
					this.tmpDownloadFile.getPath());
		}
	}

}
