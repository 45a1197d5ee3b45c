/*
 * Captioned row with a disabled text field, filled only by setDateString, and a popup for picking
 * a date and time. The constructor links the parts both ways, so OK in the popup window reaches
 * the popup view and from there this row's text field.
 */
package com.branevel.examine.ui.utils.datetime;

import com.vaadin.ui.HorizontalLayout;
import com.vaadin.ui.TextField;

import java.util.Date;

public class DateTimeRow extends HorizontalLayout {

	TextField tfDateTime;
	DateTimePopupContent popupContent;
	
	public DateTimeRow(String lblname) {
		
		setSpacing(true);
		setCaption(lblname);
		tfDateTime = new TextField();
		tfDateTime.setEnabled(false);;
		addComponent(tfDateTime);
		popupContent = new DateTimePopupContent();
		DateTimePopupView popupView = new DateTimePopupView(popupContent);
		popupView.setContainer(this);
		popupView.setHideOnMouseOut(false);
		popupContent.setPopup(popupView);
		addComponent(popupView);
		
	}
	
	public void setDateString(Date date) {
		tfDateTime.setValue(date.toString());
	}

	public String getDateString() {
		return (String)tfDateTime.getValue();
	}
	
	/**
	 * Reads the popup calendar directly, so after Cancel it may differ from the text shown.
	 */
	public Date getDate() {
		return popupContent.getDate();
	}
	
}
