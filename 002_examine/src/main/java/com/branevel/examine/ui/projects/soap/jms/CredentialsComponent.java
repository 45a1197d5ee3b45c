/*
 * Lays out a username field and a masked password field in a three-column grid under a heading
 * label rendered as XHTML. A check box toggles whether the password is shown as plain text.
 * Callers read and write both values through the getters and setters.
 */
package com.branevel.examine.ui.projects.soap.jms;

import com.branevel.examine.domain.i18n.I18nHelper;
import com.vaadin.data.Property;
import com.vaadin.ui.CheckBox;
import com.vaadin.ui.GridLayout;
import com.vaadin.ui.Label;
import com.vaadin.ui.TextField;

/**
 * CredentialsComponent
 */
public class CredentialsComponent extends GridLayout {

	public static final String LBL_USERNAME = I18nHelper.str("username");
	public static final String LBL_PWD = I18nHelper.str("password");
	public static final String LBL_SHOW_PWD = I18nHelper.str("show.password");
	public static final String LBL_CREDS = I18nHelper.str("b.credentials.b");

	private TextField tfUsername;
	private TextField tfPwd;


	public CredentialsComponent() {
		super(3, 3);
		initUI();
	}

	private void initUI() {
		// The heading takes the first cell, and the two space calls fill the rest of that row so
		// newLine starts the username row. Each later row fills all three columns: label, field,
		// then a space or the check box.
		addComponent(new Label(LBL_CREDS, Label.CONTENT_XHTML));
		space();
		space();
		newLine();
		addUsername();
		newLine();
		addPasswordComponent();
	}

	private void addUsername() {
		//uname
		tfUsername = new TextField();
		tfUsername.setWidth("150px");
		addComponent(new Label(LBL_USERNAME));
		addComponent(tfUsername);
		space();
	}

	private void addPasswordComponent() {
		addComponent(new Label(LBL_PWD));
		tfPwd = new TextField();
		tfPwd.setSecret(true);
		tfPwd.setWidth("150px");
		addComponent(tfPwd);

		final CheckBox cbShowPwd = new CheckBox(LBL_SHOW_PWD);
		// Immediate, so each tick is sent to the server at once and the listener can mask or
		// unmask the field without waiting for another request.
		cbShowPwd.setImmediate(true);
		cbShowPwd.addListener(new Property.ValueChangeListener() {

    		public void valueChange(final Property.ValueChangeEvent event) {
    			Boolean isChecked = (Boolean)event.getProperty().getValue();
    			if (isChecked) {
    				tfPwd.setSecret(false);
    			} else {
    				tfPwd.setSecret(true);
    			}
    		}
    	});
		addComponent(cbShowPwd);
	}

	/**
	 * @return the username
	 */
	public String getUsername() {
		// The field's value is cast to String because a TextField holds text.
		return (String)tfUsername.getValue();
	}

	/**
	 * @return the pwd
	 */
	public String getPassword() {
		return (String)tfPwd.getValue();
	}

	/**
	 * @param uname
	 *            the uname to set
	 */
	public void setUsername(final String uname) {
		tfUsername.setValue(uname);
	}

	/**
	 * @param pwd
	 *            the pwd to set
	 */
	public void setPassword(final String pwd) {
		tfPwd.setValue(pwd);
	}
}
