/*
 * Shows and edits the logged-in user's profile in three parts. A summary row holds the username,
 * last login time and account flag. A form holds the editable details (full name, email, Jabber
 * ID, organization), and a last pair of fields holds the password and its confirmation. All
 * loading and saving goes to a UserProfileController created in the constructor, which fills the
 * fields through the setters and reads them back through the getters. The confirmation field
 * checks on blur that both passwords match, and isPasswordChanged decides whether the controller
 * sends a new password on save.
 */
package com.branevel.examine.ui.settings.profile;

import com.branevel.examine.ExamineApp;
import com.branevel.examine.domain.i18n.I18nHelper;
import com.branevel.examine.ui.settings.ISettingsConfigurer;
import com.vaadin.event.FieldEvents;
import com.vaadin.terminal.UserError;
import com.vaadin.ui.CheckBox;
import com.vaadin.ui.FormLayout;
import com.vaadin.ui.HorizontalLayout;
import com.vaadin.ui.Label;
import com.vaadin.ui.PasswordField;
import com.vaadin.ui.TextField;
import com.vaadin.ui.VerticalLayout;

public class UserProfileComponent extends VerticalLayout implements ISettingsConfigurer {
    public static final String LBL_FNAME = I18nHelper.str("full.name");
    public static final String LBL_EMAIL = I18nHelper.str("email.address");
    public static final String LBL_JABBER_ID = I18nHelper.str("jabber.id");
    public static final String LBL_USERNAME = I18nHelper.str("username");
    public static final String LBL_ORG = I18nHelper.str("organization");
    public static final String LBL_ACCT_STATUS = I18nHelper.str("account.enabled");
    public static final String LBL_PWD = I18nHelper.str("password");
    public static final String LBL_PWD_CONF = I18nHelper.str("confirm.password");
    public static final String LBL_LAST_LOGIN = I18nHelper.str("last.login");

    public static final String PASSWORDS_ARE_NOT_EQUAL = I18nHelper.str("passwords.are.not.equal1");
    
    /**
     * Placeholder text that isPasswordChanged treats as an unchanged password.
     */
    public static final String DUMMY_PWD = "********";
    public static final String STYLE_USERNAME = "user-settings-username";
    public static final String STYLE_LAST_LOGIN = "user-settings-lastlogin";

    TextField tfFname;
    TextField tfEmail;
    TextField tfOrg;
    Label lblUser;
    Label lblLastLogin;
    PasswordField tfPwd;
    PasswordField tfPwdConf;
    /**
     * Package-private because the controller sets this checkbox read-only directly after loading.
     */
    CheckBox cbAcctStatus;
    UserProfileController controller;
    TextField tfJabberId;

    public UserProfileComponent() {
        initUI();
        // Created after initUI, so the fields already exist whenever the controller touches them;
        // nothing is loaded until loadSettings is called.
        controller = new UserProfileController(this);
    }

    private void initUI() {
        setSpacing(true);
        setMargin(true);
        addUsernameLoginTime();
        addUserDetails();
        addPwdUpdateFields();
    }

    private void addPwdUpdateFields() {
        addComponent(new Label(I18nHelper.str("b.change.password.b1"), Label.CONTENT_XHTML));
        FormLayout fl = new FormLayout();
        fl.setSpacing(true);

        tfPwd = new PasswordField(UserProfileComponent.LBL_PWD);
        // Immediate mode sends the typed value to the server promptly, so the blur check on the
        // confirmation field compares current values.
        tfPwd.setImmediate(true);
        fl.addComponent(tfPwd);

        tfPwdConf = new PasswordField(UserProfileComponent.LBL_PWD_CONF);
        fl.addComponent(tfPwdConf);
        tfPwdConf.setImmediate(true);
        // Flag a mismatch as soon as the confirmation field loses focus
        tfPwdConf.addListener(new FieldEvents.BlurListener() {
            public void blur(FieldEvents.BlurEvent event) {
                if (!arePasswordsSame()) {
                    // The error stays on the confirmation field until a later blur finds the two
                    // values equal.
                    tfPwdConf.setComponentError(new UserError(PASSWORDS_ARE_NOT_EQUAL));
                    ExamineApp.get().showWarning(PASSWORDS_ARE_NOT_EQUAL);
                } else {
                    tfPwdConf.setComponentError(null);
                }
            }
        });

        addComponent(fl);
    }

    private boolean arePasswordsSame() {
        String pwd = (String)tfPwd.getValue();
        String pwdConf = (String)tfPwdConf.getValue();
        // Exact, case-sensitive comparison of the two field values: "Secret" and "secret" count as
        // different.
        return pwd.equals(pwdConf);
    }

    private void addUserDetails() {
        FormLayout fl = new FormLayout();
        fl.setSpacing(true);

        tfFname = new TextField(LBL_FNAME);
        fl.addComponent(tfFname);

        tfEmail = new TextField(LBL_EMAIL);
        fl.addComponent(tfEmail);

        tfJabberId = new TextField(LBL_JABBER_ID);
        fl.addComponent(tfJabberId);

        tfOrg = new TextField(LBL_ORG);
        fl.addComponent(tfOrg);

        addComponent(fl);
    }

    private void addUsernameLoginTime() {
        HorizontalLayout hl = new HorizontalLayout();
        hl.setSpacing(true);
        // Bottom margin only, separating this summary row from the detail form below it.
        hl.setMargin(false, false, true, false);

        lblUser = new Label();
        lblUser.setWidth("100px");
        Label lblUsername = new Label(UserProfileComponent.LBL_USERNAME, Label.CONTENT_XHTML);
        lblUsername.setStyleName(STYLE_USERNAME);

        hl.addComponent(lblUsername);
        hl.addComponent(lblUser);

        lblLastLogin = new Label();
        lblLastLogin.setWidth("225px");
        Label lblLogin = new Label(UserProfileComponent.LBL_LAST_LOGIN, Label.CONTENT_XHTML);
        lblLogin.setStyleName(STYLE_LAST_LOGIN);

        hl.addComponent(lblLogin);
        hl.addComponent(lblLastLogin);

        // Starts out editable; the controller makes it read-only after setting its value, so the
        // account status cannot be changed here.
        cbAcctStatus = new CheckBox(LBL_ACCT_STATUS);

        hl.addComponent(cbAcctStatus);

        addComponent(hl);
    }

    /**
     * @return true iff user changed password in UI and both 'password' fields have the same contents.
     */
    public boolean isPasswordChanged() {
        // Example: typing "abc" in both fields gives true; leaving "********" in the password
        // field gives false even when the confirmation also holds it.
        return !getPassword().equals(DUMMY_PWD) && arePasswordsSame();
    }

    @Override
    public void loadSettings() {
        // Both settings hooks only forward to the controller; the component keeps no state of its
        // own beyond its fields.
        controller.loadSettings();
    }

    @Override
    public void saveSettings() {
        controller.saveSettings();
    }

    public void setFullName(String val) {
        tfFname.setValue(val);
    }

    public void setEmail(String val) {
        tfEmail.setValue(val);
    }

    public void setOrg(String val) {
        tfOrg.setValue(val);
    }

    public void setUsername(String val) {
        // The username sits in a label rather than a text field, so the user cannot edit it;
        // getUsername reads it back as the identity used when saving.
        lblUser.setValue(val);
    }

    public void setLastLogin(String date) {
        // Receives preformatted text; the controller passes the result of Date.toString().
        lblLastLogin.setValue(date);
    }

    public void setAcctStatus(boolean isEnabled) {
        cbAcctStatus.setValue(isEnabled);
    }

    public String getUsername() {
        return (String)lblUser.getValue();
    }

    public String getFullName() {
        return (String)tfFname.getValue();
    }

    public String getEmail() {
        return (String)tfEmail.getValue();
    }

    public String getOrg() {
        return (String)tfOrg.getValue();
    }

    public String getPassword() {
        return (String)tfPwd.getValue();
    }

    public void setJabberId(String jabberId) {
        this.tfJabberId.setValue(jabberId);
    }

    public String getJabberId() {
        return (String)tfJabberId.getValue();
    }
}
