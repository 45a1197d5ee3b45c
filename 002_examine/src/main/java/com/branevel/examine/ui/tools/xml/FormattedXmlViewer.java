/*
 * Shows XML reformatted by XmlFormattingUtils in a CodeMirror editor with XML highlighting and
 * returns whatever text the editor holds. Edits made in the editor therefore come back out through
 * getCurrentXml.
 */
package com.branevel.examine.ui.tools.xml;

import com.branevel.examine.domain.i18n.I18nHelper;
import com.branevel.examine.domain.utils.xml.XmlFormattingUtils;
import com.vaadin.ui.VerticalLayout;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.vaadin.codemirror.CodeMirror;
import org.vaadin.codemirror.client.ui.CodeStyle;

/**
 * Displays an indented view of an XML document.
 * 
 * 
 */
@SuppressWarnings("serial")
public class FormattedXmlViewer extends VerticalLayout implements IXmlViewer
{
	private static final Logger logger = LoggerFactory.getLogger(FormattedXmlViewer.class);
	private CodeMirror tfXml;
	
	public FormattedXmlViewer() {
		setSizeFull();
		tfXml = new CodeMirror("", CodeStyle.XML);
		tfXml.setWidth("100%");
		tfXml.setHeight("100%");
		// Immediate mode sends edits to the server as they are made, so getCurrentXml sees them
		// when a tab switch asks for the text.
		tfXml.setImmediate(true);
		addComponent(tfXml);
	}

	public void clear() {
		tfXml.setValue("");
	}

	public boolean canDisplay(String xml) {
		// Always true, so switching to this tab never raises a warning, whatever the text.
		return true;
	}

	public void displayXml(String msg) {
		logger.trace(I18nHelper.str("displaying.xml.in.formatted.xml.viewer.xml"), msg);
		// The editor receives the formatted form, so getCurrentXml returns that form rather than
		// the original string.
		String value = XmlFormattingUtils.getFormattedXml(msg);
		tfXml.setValue(value);
		tfXml.setCodeStyle(CodeStyle.XML);
	}

	public String getCurrentXml() {
		return (String) tfXml.getValue();
	}

	public CodeMirror getTextField() {
		return tfXml;
	}
}
