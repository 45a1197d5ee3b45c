/*
 * Supplies the date popup's content: a localized select text while collapsed, and one
 * DateTimeWindow made up front and returned on each opening, so the picked date survives between
 * openings. setPopup hands the view to that window so its buttons can close it.
 */
package com.branevel.examine.ui.utils.datetime;

import com.branevel.examine.domain.i18n.I18nHelper;
import com.vaadin.ui.Component;
import com.vaadin.ui.PopupView;

import java.util.Date;

class DateTimePopupContent implements PopupView.Content {
	
	DateTimeWindow dateTimeWin;
	
	public DateTimePopupContent() {
		dateTimeWin = new DateTimeWindow();
	}
	
	public String getMinimizedValueAsHTML() {
		return I18nHelper.str("select");
	}
	
	public Component getPopupComponent() {
		return dateTimeWin;
	}
	
	public void setPopup(DateTimePopupView popup) {
		dateTimeWin.setPopupParent(popup);
	}
	
	public Date getDate() {
		return dateTimeWin.getDate();
	}
}
