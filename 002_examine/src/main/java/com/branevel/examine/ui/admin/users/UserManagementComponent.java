/*
 * Builds the administrator screen for managing users: a header, a button row (create, delete,
 * save, close), a two-column picker splitting ordinary users from administrators, and a form for
 * the selected user's details and password. The class only lays out widgets and forwards button
 * clicks. All loading, saving, creating and deleting happens in UserManagementController, which it
 * creates after the widgets exist. That controller then fills and reads the package-private widget
 * fields directly. Callers must invoke loadUsers to fill the picker, because the constructor
 * leaves it empty.
 */
package com.branevel.examine.ui.admin.users;

import com.branevel.examine.ExamineApp;
import com.branevel.examine.domain.i18n.I18nHelper;
import com.branevel.examine.domain.users.UserAlreadyExistsException;
import com.branevel.examine.ui.common.events.DisplayInitialViewEvent;
import com.branevel.examine.ui.utils.LinkButton;
import com.branevel.examine.ui.utils.ResourceUtils;
import com.vaadin.data.Property;
import com.vaadin.terminal.UserError;
import com.vaadin.ui.Alignment;
import com.vaadin.ui.Button;
import com.vaadin.ui.CheckBox;
import com.vaadin.ui.Component;
import com.vaadin.ui.GridLayout;
import com.vaadin.ui.HorizontalLayout;
import com.vaadin.ui.Label;
import com.vaadin.ui.PasswordField;
import com.vaadin.ui.TextField;
import com.vaadin.ui.VerticalLayout;

import java.util.Iterator;

/**
 * Used to manage existing users and create new ones.
 *
 */
public class UserManagementComponent extends VerticalLayout {

	/**
	 * These labels are looked up once, when the class is initialized, so they keep whatever text
	 * I18nHelper returns at that moment.
	 */
	public static final String LBL_USER_MGMT = I18nHelper.str("user.management");
	public static final String LBL_CREATE_USER = I18nHelper.str("create.user");
	public static final String LBL_DEL_USER = I18nHelper.str("delete.user.s");
	public static final String LBL_SAVE = I18nHelper.str("save");
	public static final String LBL_CLOSE = I18nHelper.str("close");
	public static final String LBL_USERS_CAPTION = I18nHelper.str("available.users");
	public static final String LBL_ADMINS_CAPTION = I18nHelper.str("administrators");
	public static final String LBL_USER_INFO = I18nHelper.str("user.information");
	public static final String LBL_ACCT_ENABLED = I18nHelper.str("account.enabled");
	public static final String LBL_UNAME = I18nHelper.str("username");
	public static final String LBL_FNAME = I18nHelper.str("full.name");
	public static final String LBL_ORG = I18nHelper.str("organization");
	public static final String LBL_EMAIL = I18nHelper.str("email");
	public static final String LBL_JABBER_ID = I18nHelper.str("jabber.id");
	public static final String LBL_PWD = I18nHelper.str("password");
	public static final String LBL_CONF_PWD = I18nHelper.str("confirm.password");
	public static final String LBL_CHANGE_PWD = I18nHelper.str("b.change.password.b");

	public static final String ICON_CREATE = "/icons/user_add.png";
	public static final String ICON_DEL = "/icons/user_delete.png";
	public static final String ICON_PWD = "/icons/password.png";
	public static final String ICON_SAVE = "/icons/save.gif";

    /**
     * These fields are package-private because UserManagementController, in the same package,
     * reads and writes them directly. They stay null until initUI has built them.
     */
    TextField tfFname;
	TextField tfOrg;
	TextField tfEmail;
	TextField tfJabberId;
	CheckBox cbAcctEnabled;

	UserManagementController controller;
	Label lblLoginTime;
	TwinColumnSelect twinColumnSelect;
	Label lblUname;
	PasswordField tfPwd;
	PasswordField tfPwdConf;
	Button btnSave;

	public UserManagementComponent() {
		super();
		// The widgets are built before the controller is created and subscribed to events, so any
		// handler it runs finds every field already set.
		initUI();
		controller = new UserManagementController(this);
	}

	private void initUI() {
		setSpacing(true);
		setMargin(true);
		setupHeader();
		setupButtons();
		addUserAdminConfigComponent(); // Section for all users
		addUserInfoSection();
	}

	private void setupHeader() {
		Label lbl = new Label(LBL_USER_MGMT);
		lbl.setStyleName("header-caption");
		addComponent(lbl);
	}

	/**
	 * Setup the top buttons.
	 */
	private void setupButtons() {
// *****************  Setup buttons at top  ********************
		HorizontalLayout hl = new HorizontalLayout();
		hl.setSpacing(true);
		hl.setHeight("30px");
		hl.setWidth("85%");

		// Button for creating a user
		LinkButton btnCreate = new LinkButton(LBL_CREATE_USER, ICON_CREATE, new Button.ClickListener() {
			@Override
			public void buttonClick(Button.ClickEvent event) {
				showCreateUserDialog();
			}
		});
		btnCreate.addStyleName("user-info-button");
		hl.addComponent(btnCreate);

		// Button for deleting a user
		LinkButton btnDel = new LinkButton(LBL_DEL_USER, ICON_DEL, new Button.ClickListener() {
			@Override
			public void buttonClick(Button.ClickEvent event) {
				handleDelete();

			}
		});
		btnDel.addStyleName("user-info-button");
		hl.addComponent(btnDel);

		// Empty label to expand and force alignment
		Label lbl = new Label();
		lbl.setWidth("100%");
		hl.addComponent(lbl);
		// Giving the spacer the whole expand ratio of 1 lets it absorb all free width in the 85%
		// row, which pushes Save and Close to the right end.
		hl.setExpandRatio(lbl, 1);

		addSaveResetButton(hl);

		addComponent(hl);
	}

	private void handleDelete() {
		controller.deleteSelectedUsers();
	}

	private void handleSave() {
		// The password listeners only set the Save button state, so the passwords are checked
		// again here. Two empty fields count as equal.
		if (arePasswordsEqual()) {
			controller.save();
		}
	}

	private void showCreateUserDialog() {
		// Anonymous subclass whose handleOk creates the account through the controller. On success
		// it closes the dialog; on a duplicate username it stays open so the user can choose
		// another name.
		NewUserDialog dlg = new NewUserDialog() {
			@Override
			protected void handleOk() {
				try {
					// Clears an error left by an earlier failed attempt, so a retry that succeeds
					// does not keep the old marker.
					tfUname.setComponentError(null);
					controller.createUser(getUsername(), getPassword(), getEmail(), getFullName(), getOrganization(), isAdmin());
					close();
				} catch (UserAlreadyExistsException e) {
					// The controller lets UserAlreadyExistsException through unchanged, so it is
					// caught here: the user gets a warning and the username field is flagged with
					// the exception message.
					ExamineApp.get().showWarning(I18nHelper.str("user.already.exists", getUsername()));
					tfUname.setComponentError(new UserError(e.getMessage()));
				}
			}
		};
		// Shown as a sub-window of the main window, so the management screen stays underneath
		// while the dialog is open.
		ExamineApp.get().getMainWindow().addWindow(dlg);
	}

	private void addUserAdminConfigComponent() {
		// The left column holds ordinary users and the right column holds administrators. The
		// controller fills them that way, and on save it turns the final contents of each column
		// into role changes.
		twinColumnSelect = new TwinColumnSelect(LBL_USERS_CAPTION, LBL_ADMINS_CAPTION, 600, 10);
		addComponent(twinColumnSelect);
	}

	private void addUserInfoSection() {
		Label lbl = new Label(LBL_USER_INFO);
		lbl.setStyleName("header-caption");
		addComponent(lbl);
		addUsernameLoginInfo();
		addAcctEnabledCheckBox();
		addUserInfoFields();
	}

	private void addAcctEnabledCheckBox() {
		cbAcctEnabled = new CheckBox(LBL_ACCT_ENABLED);
		addComponent(cbAcctEnabled);
	}

	/**
	 * Add save and close buttons.
	 */
	private void addSaveResetButton(HorizontalLayout hlBtns) {
		hlBtns.setSpacing(true);
		btnSave = new Button(LBL_SAVE, new Button.ClickListener() {
			@Override
			public void buttonClick(Button.ClickEvent event) {
				handleSave();
			}
		});
		btnSave.setWidth("100px");
		btnSave.setIcon(ResourceUtils.getIcon(ICON_SAVE));
		hlBtns.addComponent(btnSave);

		LinkButton btnClose = new LinkButton(LBL_CLOSE, new Button.ClickListener() {
			@Override
			public void buttonClick(Button.ClickEvent event) {
				// Close does not save. It only asks the event router to show the initial view, so
				// any unsaved edits in the form are dropped.
				ExamineApp.get().getEventRouter().fire(new DisplayInitialViewEvent());
			}
		});

		hlBtns.addComponent(btnClose);
		hlBtns.setComponentAlignment(btnClose, Alignment.MIDDLE_CENTER);
	}

	private void addUserInfoFields() {
		// Two columns: captions on the left, inputs on the right. The 0.3/0.7 ratios divide the
		// fixed 400px width, so captions get about 120px and inputs about 280px.
		GridLayout gl = new GridLayout(2, 10);
		gl.setSpacing(true);
		gl.setWidth("400px");
		gl.setColumnExpandRatio(0, (float) 0.3);
		gl.setColumnExpandRatio(1, (float) 0.7);

		gl.addComponent(new Label(LBL_FNAME));
		tfFname = getTextField();
		gl.addComponent(tfFname);

		gl.addComponent(new Label(LBL_ORG));
		tfOrg = getTextField();
		gl.addComponent(tfOrg);

		gl.addComponent(new Label(LBL_EMAIL));
		tfEmail = getTextField();
		gl.addComponent(tfEmail);

		gl.addComponent(new Label(LBL_JABBER_ID));
		tfJabberId = getTextField();
		gl.addComponent(tfJabberId);

		gl.newLine();

		Label lbl = new Label(LBL_CHANGE_PWD, Label.CONTENT_XHTML);
		// Placed at an explicit cell, row 4, spanning both columns, so the heading sits across the
		// grid above the password pair. It is rendered as XHTML rather than plain text.
		gl.addComponent(lbl, 0, 4, 1, 4);

		gl.addComponent(new Label(LBL_PWD));
		tfPwd = new PasswordField();
		gl.addComponent(tfPwd);

		gl.addComponent(new Label(LBL_CONF_PWD));
		tfPwdConf = new PasswordField();
		// Both password fields are immediate so that each edit reaches the server right away. This
		// lets the shared listener recheck them after every change instead of only when a button
		// is clicked.
		tfPwdConf.setImmediate(true);
		Property.ValueChangeListener pwdListener = new Property.ValueChangeListener() {
			@Override
			public void valueChange(Property.ValueChangeEvent event) {
				// A mismatch disables Save and marks the confirmation field. Once the fields
				// match, both effects are undone. Two empty fields count as a match, which is the
				// state the controller leaves after showing a user.
				if (!arePasswordsEqual()) {
					btnSave.setEnabled(false);
					tfPwdConf.setComponentError(new UserError(I18nHelper.str("passwords.are.not.equal")));
				} else {
					btnSave.setEnabled(true);
					tfPwdConf.setComponentError(null);
				}
			}
		};
		tfPwdConf.addListener(pwdListener);
		tfPwd.setImmediate(true);
		tfPwd.addListener(pwdListener);
		gl.addComponent(tfPwdConf);
		addComponent(gl);
	}

	private TextField getTextField() {
		TextField tf = new TextField();
		tf.setWidth("100%");
		return tf;
	}

	protected boolean arePasswordsEqual() {
		// Compares the two password values with equals. Equal values, including both empty, return
		// true; the result drives both the listener and handleSave.
		return tfPwd.getValue().equals(tfPwdConf.getValue());
	}

	private void addUsernameLoginInfo() {
		HorizontalLayout hl = new HorizontalLayout();
		hl.setSpacing(true);

		Label lbl = new Label(LBL_UNAME);
		lbl.addStyleName("user-info-username-label");
		hl.addComponent(lbl);

		lblUname = new Label();
		lblUname.addStyleName("user-info-val");
		lblUname.setWidth("125px");
		hl.addComponent(lblUname);

		Label lblLastLogin = new Label(I18nHelper.str("last.login"));
		lblLastLogin.addStyleName("user-info-login");
		hl.addComponent(lblLastLogin);

		lblLoginTime = new Label();
		lblLoginTime.addStyleName("user-info-val");
		hl.addComponent(lblLoginTime);

		// Every label in the row gets bottom alignment so the captions and their values line up on
		// one baseline.
		Iterator<Component> iter = hl.getComponentIterator();
		while (iter.hasNext()) {
			Component comp = iter.next();
			hl.setComponentAlignment(comp, Alignment.BOTTOM_CENTER);
		}

		addComponent(hl);
	}

	/**
	 * Public entry point for filling the two-column picker from the stored users. The constructor
	 * does not call it.
	 */
	public void loadUsers() {
		controller.loadUsersAdmins();
	}
}
