/*
 * Modal form for entering a new user's name, full name, organization, two passwords, email and
 * admin flag. The confirm field checks the two passwords on each change. OK runs fieldsValid() and
 * calls handleOk() only if it passes, while Cancel closes the dialog. handleOk() is empty here, so
 * a subclass supplies the action and reads the entered values through the getters; nothing in this
 * class closes the dialog after a valid OK.
 */
package com.branevel.examine.ui.admin.users;

import static com.branevel.examine.domain.i18n.I18nHelper.str;

import com.branevel.examine.ui.utils.OkCancelButtons;
import com.branevel.examine.ui.utils.dialogs.BaseDialog;
import com.vaadin.data.Property;
import com.vaadin.terminal.UserError;
import com.vaadin.ui.CheckBox;
import com.vaadin.ui.FormLayout;
import com.vaadin.ui.PasswordField;
import com.vaadin.ui.TextField;
import com.vaadin.ui.VerticalLayout;

public class NewUserDialog extends BaseDialog {

	public static final String CAPTION = str("create.new.user");
	
	TextField tfUname;
	TextField tfFullName;
	TextField tfOrg;
	TextField tfEmail;
	PasswordField tfPwd;
	PasswordField tfPwdConf;
	CheckBox cbIsAdmin;
	
	public NewUserDialog() {
		
		super(CAPTION);
		
		initDialog();
		
		this.center();
		this.setModal(true);
		this.setWidth("450px");

		// Must come after initDialog, which is where the field is created.
		tfUname.focus();

	}

	private void initDialog() {
		
		VerticalLayout vlMain = new VerticalLayout();
		vlMain.setSpacing(true);

		setContent(vlMain);
		
		FormLayout fl = new FormLayout();
		fl.setSpacing(true);
		fl.setMargin(true);
		
		tfUname = new TextField(str("username"));
		tfUname.setRequired(true);
		fl.addComponent(tfUname);
		
		tfFullName = new TextField(str("full.name"));
		fl.addComponent(tfFullName);

		tfOrg = new TextField(str("organization"));
		fl.addComponent(tfOrg);

		tfPwd = new PasswordField(str("password"));
		tfPwd.setRequired(true);
		fl.addComponent(tfPwd);
		
		tfPwdConf = new PasswordField(str("confirm.password"));
		// Immediate, so the mismatch error updates as soon as the confirm value changes, not only
		// when OK is pressed.
		tfPwdConf.setImmediate(true);
		tfPwdConf.setRequired(true);
		tfPwdConf.addListener(new Property.ValueChangeListener() {
			@Override
			public void valueChange(Property.ValueChangeEvent event) {
				validatePasswords();
			}
		});
		fl.addComponent(tfPwdConf);
		
		tfEmail = new TextField(str("email"));
		fl.addComponent(tfEmail);

		cbIsAdmin = new CheckBox(str("is.administrator"));
		fl.addComponent(cbIsAdmin);
		
		vlMain.addComponent(fl);
	
		OkCancelButtons btnOkCancel = new OkCancelButtons() {
			@Override
			protected void ok() {
				if (fieldsValid()) {
					handleOk();
				}
			}
			@Override
			protected void cancel() {
				close();
			}
		};
		btnOkCancel.setMargin(false, false, true, true);
		
		vlMain.addComponent(btnOkCancel);
	}

	private void validatePasswords() {
		if (!passwordsEqual()) {
			tfPwdConf.setComponentError(new UserError(str("passwords.are.not.the.same")));
		} else {
			tfPwdConf.setComponentError(null);
		}
	}
	
	private boolean passwordsEqual() {
		return tfPwd.getValue().equals(tfPwdConf.getValue());
	}
	
	protected boolean fieldsValid() {
		
		boolean isValid = true;
		
		// a few extra validations
		
		if (!tfUname.isValid()) {
			tfUname.setComponentError(new UserError(str("username.is.required")));
			isValid = false;
		} else {
			tfUname.setComponentError(null);
		}
			
		// A mismatch is flagged on the password field with the required-password message. Both the
		// username check and the password check always run, so every error shows at once.
		if (!passwordsEqual() || !tfPwd.isValid()) {
			tfPwd.setComponentError(new UserError(str("password.is.required")));
			isValid = false;
		} else {
			tfPwd.setComponentError(null);
		}
		
		return isValid;
	}
	
	protected void handleOk() {
		
	}

	public String getUsername() {
		return (String)tfUname.getValue();
	}
	
	public String getPassword() {
		return (String)tfPwd.getValue();
	}

	public String getFullName() {
		return (String)tfFullName.getValue();
	}
	
	public String getEmail() {
		return (String)tfEmail.getValue();
	}

	public String getOrganization() {
		return (String)tfOrg.getValue();
	}

	public boolean isAdmin() {
		// Comparing against Boolean.TRUE makes an unset or null value count as not admin.
		return Boolean.TRUE.equals(cbIsAdmin.getValue());
	}
	
}
