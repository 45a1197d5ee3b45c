/*
 * Popup view that passes a confirmed date to its owning row; setContainer must be called before
 * setDate.
 */
package com.branevel.examine.ui.utils.datetime;

import com.vaadin.ui.PopupView;

import java.util.Date;

class DateTimePopupView extends PopupView {
	DateTimeRow row;
	DateTimePopupView(Content content) {
		super(content);
	}
	
	public void setContainer(DateTimeRow row) {
		this.row = row;
	}
	
	public void setDate(Date date) {
		row.setDateString(date);
	}
}
