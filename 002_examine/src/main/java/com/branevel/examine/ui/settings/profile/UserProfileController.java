/*
 * Moves profile data between the UserService and a UserProfileComponent: loadSettings copies the
 * current user's data into the form, and saveSettings sends the form back through updateUser.
 */
package com.branevel.examine.ui.settings.profile;

import com.branevel.examine.config.ConfigUtil;
import com.branevel.examine.domain.users.ExamineUser;
import com.branevel.examine.domain.users.UserService;

import java.util.Date;

import org.apache.commons.lang.StringUtils;

public class UserProfileController {
    UserProfileComponent       ui;

    public UserProfileController(UserProfileComponent ui) {
        super();
        this.ui = ui;
    }

    public void loadSettings() {
        UserService userSvc = getUserService();
        Object principal = userSvc.getUserPrincipal();
        // Any principal that is not an ExamineUser, including null, leaves the form untouched.
        if (principal instanceof ExamineUser) {
            ExamineUser user = (ExamineUser)principal;
            // defaultString turns null values into empty text, so these fields never receive null.
            ui.setFullName(StringUtils.defaultString(user.getFullName()));
            ui.setUsername(user.getUsername());
            Date lastLogin = user.getLastLoginTime();

            if (lastLogin != null) {
                ui.setLastLogin(lastLogin.toString());
            }

            ui.setAcctStatus(user.isEnabled());
            // Made read-only only after its value is set, since a read-only field refuses new
            // values.
            ui.cbAcctStatus.setReadOnly(true);

            ui.setEmail(StringUtils.defaultString(user.getEmailAddress()));
            ui.setJabberId(StringUtils.defaultString(user.getJabberId()));
            ui.setOrg(StringUtils.defaultString(user.getOrganization()));
        }

    }

    /**
     * Each call looks the bean up again through ConfigUtil; because the method is protected, a
     * subclass can return another service.
     */
    protected UserService getUserService() {
        return ConfigUtil.get().getBean(UserService.class);
    }

    public void saveSettings() {
        UserService userService = getUserService();

        // The enabled flag is always sent as true, and the password field's value is passed
        // only when isPasswordChanged holds.
        String password = ui.isPasswordChanged() ? ui.getPassword() : null;
        userService.updateUser(ui.getUsername(), password, true, ui.getEmail(), ui.getJabberId(), ui.getFullName(), ui.getOrg());

    }
}
