package com.branevel.examine.ui.tools.xml;

import com.branevel.examine.domain.utils.xml.XmlFormattingUtils;
import com.vaadin.ui.TextArea;
import com.vaadin.ui.VerticalLayout;

/**
 * Displays a raw XML document. This XML is meant to have been read and taken
 * directly from the SOAP result. The value should match precise XML read from 
 * the input stream.
 * 
 */
@SuppressWarnings("serial")
public class RawXmlViewer extends VerticalLayout implements IXmlViewer
{
	private TextArea tfXml;
	public static final String STYLE_NAME = "raw-xml-view";

	public RawXmlViewer() {
		setWidth("100%");
		tfXml = new TextArea();
		// Fixed height of 50 text rows; the width follows the container.
		tfXml.setRows(50);
		tfXml.setWidth("100%");
		tfXml.addStyleName(STYLE_NAME);
		tfXml.setImmediate(true);
		addComponent(tfXml);
		setExpandRatio(tfXml, 1);
	}

	public void clear() {
		tfXml.setValue("");
	}

	/**
	 * Accepts any string, so switching to this tab never fails.
	 */
	public boolean canDisplay(String xml) {
		return true;
	}

	public void displayXml(String req) {
		String value = XmlFormattingUtils.getRawXml(req);
		tfXml.setValue(value);
	}

	/**
	 * Returns the text area contents, including user edits.
	 */
	public String getCurrentXml() {
		return (String) tfXml.getValue();
	}

	public TextArea getTextField() {
		return tfXml;
	}
}
