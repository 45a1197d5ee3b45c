/*
 * Small fixed-size window with a please-wait caption, an indeterminate progress indicator and a
 * message label beside it that setMessage updates.
 */
package com.branevel.examine.ui.utils.dialogs;

import com.branevel.examine.domain.i18n.I18nHelper;
import com.vaadin.ui.HorizontalLayout;
import com.vaadin.ui.Label;
import com.vaadin.ui.ProgressIndicator;
import com.vaadin.ui.Window;

public class ProgressDialog extends Window {

	private Label lblMessage;
	
	public ProgressDialog() {
		
		setCaption(I18nHelper.str("please.wait"));
		setHeight("100px");
		setWidth("250px");
		setResizable(false);
		init();
	}

	private void init() {
		
		HorizontalLayout hl = new HorizontalLayout();
		hl.setSpacing(true);
		
		ProgressIndicator indicator = new ProgressIndicator();
		// Indeterminate mode animates without a progress value, so nothing has to report how far
		// the work has got.
		indicator.setIndeterminate(true);
		hl.addComponent(indicator);
		
		lblMessage = new Label();
		hl.addComponent(lblMessage);
		
		addComponent(hl);
		
		center();
	}
	
	public void setMessage(String msg) {
		lblMessage.setValue(msg);
	}
}
