/*
 * Popup body with an inline calendar at second resolution and OK and Cancel buttons. OK passes the
 * selected date to the popup view, which writes it into its row, and then hides the popup; Cancel
 * only hides it. setPopupParent must be called before either button is clicked, since both go
 * through the popup field.
 */
package com.branevel.examine.ui.utils.datetime;

import com.branevel.examine.domain.i18n.I18nHelper;
import com.branevel.examine.ui.utils.LinkButton;
import com.vaadin.ui.Alignment;
import com.vaadin.ui.Button;
import com.vaadin.ui.HorizontalLayout;
import com.vaadin.ui.InlineDateField;
import com.vaadin.ui.VerticalLayout;

import java.util.Date;

public class DateTimeWindow extends VerticalLayout {

	private InlineDateField datetime;
	private DateTimePopupView popup;
	
	public DateTimeWindow() {

		setSizeUndefined();
		setSpacing(true);
		
		setupDateTimeComponent();
		setupButtons();
	}
	
	public void setPopupParent(DateTimePopupView popup) {
		this.popup = popup;
	}
	
	private void setupDateTimeComponent() {
		
		datetime = new InlineDateField();
		// Starts at the current time, so getDate returns a value even if the user never touches
		// the calendar.
		datetime.setValue(new Date());
		// Set the appropriate resolution
		datetime.setResolution(InlineDateField.RESOLUTION_SEC);
		datetime.setImmediate(true);
		addComponent(datetime);
	}

	private void setupButtons() {
		
		HorizontalLayout hlBtns = new HorizontalLayout();
		hlBtns.setSpacing(true);
		hlBtns.setMargin(true, false, false, false);
		
		Button btnOk = new Button(I18nHelper.str("ok"), new Button.ClickListener() {
			
			public void buttonClick(Button.ClickEvent event) {

				popup.setDate(getDate());
				closePopup();
			}
		});
		
		LinkButton btnCancel = new LinkButton(I18nHelper.str("cancel"), new Button.ClickListener() {
			
			public void buttonClick(Button.ClickEvent event) {
				closePopup();
			}
		});
		
		hlBtns.addComponent(btnOk);
		hlBtns.addComponent(btnCancel);
		
		// Middle alignment keeps the Cancel link level with the OK button.
		hlBtns.setComponentAlignment(btnCancel, Alignment.MIDDLE_CENTER);
		
		addComponent(hlBtns);
	}
	
	private void closePopup() {
		popup.setPopupVisible(false);
	}
	
	/**
	 * Returns the calendar's value as a Date, or null when it is empty or holds some other type.
	 */
	public Date getDate() {
		
		Date dt = null;
		Object date = datetime.getValue();
		if (date != null && date instanceof Date) {
			dt = (Date) date;
		}
		
		return dt;
	}
}
