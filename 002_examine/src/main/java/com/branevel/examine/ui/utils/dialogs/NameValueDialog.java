/*
 * Window with a form of name and value text fields above OK and Cancel buttons. Neither button
 * gets a listener here, so callers attach click handling, including closing, through the getters
 * and read the two fields themselves.
 */
package com.branevel.examine.ui.utils.dialogs;

import com.branevel.examine.domain.i18n.I18nHelper;
import com.vaadin.ui.Button;
import com.vaadin.ui.FormLayout;
import com.vaadin.ui.HorizontalLayout;
import com.vaadin.ui.TextField;
import com.vaadin.ui.Window;

public class NameValueDialog extends Window {

	private Button btnOk;
	private Button btnCancel;
	private static final String DEFAULT_WIDTH = "350px";
	private static final String DEFAULT_HEIGHT = "175px";

	private TextField tfName;
	private TextField tfValue;
	
	public NameValueDialog(String caption) {
		
		super(caption);

		setWidth(DEFAULT_WIDTH);
		setHeight(DEFAULT_HEIGHT);

		HorizontalLayout btnLayout = new HorizontalLayout();
		btnLayout.setSpacing(true);
		
		btnOk = new Button(I18nHelper.str("ok"));
		btnLayout.addComponent(btnOk);
		
		btnCancel = new Button(I18nHelper.str("cancel"));
		btnLayout.addComponent(btnCancel);

		// FormLayout shows each field's caption beside it, and the button row goes in as the last
		// form row.
		FormLayout fl = new FormLayout();
		tfName = new TextField("Name");
		fl.addComponent(tfName);
		
		tfValue = new TextField(I18nHelper.str("value"));
		fl.addComponent(tfValue);
		
		fl.addComponent(btnLayout);
		setContent(fl);
	}
	
	public Button getOkButton() {
		return btnOk;
	}

	public Button getCancelButton() {
		return btnCancel;
	}
	
	public TextField getNameField() {
		return tfName;
	}
	
	public TextField getValueField() {
		return tfValue;
	}
}
