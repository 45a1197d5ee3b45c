/*
 * Connects the user-management screen to the user store. Selecting a name loads that user into the
 * form, and saving writes the picker's column contents as admin role changes. The controller also
 * updates the details of the last-selected user and then warns if no enabled administrator
 * remains. Users come from the UserDetailsManager and UserService beans looked up through
 * ConfigUtil on each call. The currentUser field links selection, creation, save and delete:
 * selection and creation set it, save reads it, and delete clears it.
 */
package com.branevel.examine.ui.admin.users;

import com.branevel.examine.ExamineApp;
import com.branevel.examine.config.ConfigUtil;
import com.branevel.examine.domain.Constants;
import com.branevel.examine.domain.events.EventSubscriber;
import com.branevel.examine.domain.i18n.I18nHelper;
import com.branevel.examine.domain.users.ExamineUser;
import com.branevel.examine.domain.users.Roles;
import com.branevel.examine.domain.users.UserAlreadyExistsException;
import com.branevel.examine.domain.users.UserService;
import com.branevel.examine.domain.users.UsersRetriever;
import com.branevel.examine.domain.utils.CastUtils;
import com.vaadin.ui.Table;

import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.springframework.security.provisioning.UserDetailsManager;
import org.vaadin.dialogs.ConfirmDialog;

/**
 * Controller for the user management component.
 *
 */
public class UserManagementController {

    /**
     * Shown in place of a last-login time when the user has never logged in.
     */
    public static final String NO_LOGIN = I18nHelper.str("never.logged.in");
    UserManagementComponent ui;
    /**
     * Name of the user whose details are in the form. It is null after a delete, and then save
     * skips the per-user update.
     */
    String currentUser;

    public UserManagementController(UserManagementComponent ui) {
        this.ui = ui;
        // Subscribing here lets the router deliver the picker's ValueSelectedEvent to
        // handleValueSelectedEvent.
        ExamineApp.get().getEventRouter().addSubscriber(this);
    }

    @EventSubscriber(TwinColumnSelect.ValueSelectedEvent.class)
    public void handleValueSelectedEvent(TwinColumnSelect.ValueSelectedEvent evt) {
        currentUser = evt.getValue();
        displayUserInfo(currentUser);
    }

    public void displayUserInfo(String name) {
        UserDetailsManager userMgr = getUserDetailsManager();
        // The cast assumes the configured UserDetailsManager returns ExamineUser instances.
        ExamineUser user = (ExamineUser) userMgr.loadUserByUsername(name);
        String username = user.getUsername();
        // defaultString turns null optional attributes into empty strings, so the text fields are
        // never given null.
        String fullName = StringUtils.defaultString(user.getFullName());
        String org = StringUtils.defaultString(user.getOrganization());
        String email = StringUtils.defaultString(user.getEmailAddress());
        String jabberId = StringUtils.defaultString(user.getJabberId());
        Date lastLogin = user.getLastLoginTime();
        String loginStr = (lastLogin != null) ? Constants.FRIENDLY_DT_FMT.format(lastLogin) : NO_LOGIN;

        ui.lblUname.setValue(username);
        ui.tfFname.setValue(fullName);
        ui.tfOrg.setValue(org);
        ui.tfEmail.setValue(email);
        ui.tfJabberId.setValue(jabberId);
        ui.lblLoginTime.setValue(loginStr);
        ui.cbAcctEnabled.setValue(user.isEnabled());
        // Both password fields are emptied so nothing typed for the previous user carries over.
        // The two fields then match, so Save ends up enabled.
        ui.tfPwd.setValue("");
        ui.tfPwdConf.setValue("");
    }

    private void clearDetails() {
        ui.lblUname.setValue("");
        ui.tfFname.setValue("");
        ui.tfOrg.setValue("");
        ui.tfEmail.setValue("");
        ui.tfJabberId.setValue("");
        ui.lblLoginTime.setValue("");
        ui.cbAcctEnabled.setValue(false);

        currentUser = null;
    }

    /**
     * Splits every known user into two sets: admins go to the selections column, all others to the
     * options column. For users {a, b} where only b has ROLE_ADMIN, options become {a} and
     * selections {b}. A null user list leaves both columns empty.
     */
    public void loadUsersAdmins() {
        Set<String> allUsers = new HashSet<String>();
        Set<String> admins = new HashSet<String>();
        Collection<String> users = new UsersRetriever().getUsers();
        if (users != null) {
            for (String user : users) {
                if (isAdminUser(user)) {
                    admins.add(user);
                } else {
                    allUsers.add(user);
                }
            }
        }
        ui.twinColumnSelect.loadOptions(allUsers);
        ui.twinColumnSelect.loadSelections(admins);
    }

    private boolean isAdminUser(String user) {
        boolean isAdmin = false;
        ExamineUser examineUser = (ExamineUser) getUserDetailsManager().loadUserByUsername(user);
        // Returns false both when the lookup yields null and when the user lacks ROLE_ADMIN.
        if (examineUser != null && getUserService().isUserInRole(examineUser, Roles.ROLE_ADMIN.name())) {
            isAdmin = true;
        }
        return isAdmin;
    }

    private boolean isAdminUserAccountEnabled(String user) {
        boolean isAdminEnabled = false;
        ExamineUser examineUser = (ExamineUser) getUserDetailsManager().loadUserByUsername(user);
        // Like isAdminUser, but the account must also be enabled.
        if (examineUser != null && getUserService().isUserInRole(examineUser, Roles.ROLE_ADMIN.name()) && examineUser.isEnabled()) {
            isAdminEnabled = true;
        }
        return isAdminEnabled;
    }

    private UserDetailsManager getUserDetailsManager() {
        return ConfigUtil.get().getBean(UserDetailsManager.class);
    }

    private UserService getUserService() {
        return ConfigUtil.get().getBean(UserService.class);
    }

    public void createUser(String username, String password, String email, String fullName, String org, boolean isAdmin) throws UserAlreadyExistsException {
        // UserAlreadyExistsException from the service passes straight to the caller, which is the
        // create dialog. A null result skips every UI update below.
        ExamineUser user = getUserService().createUser(username, password, email, fullName, org, isAdmin);
        if (user != null) {
            ExamineApp.get().showTrayMessage(I18nHelper.str("created.user.0.successfully", username));
            String name = user.getUsername();
            // The new name goes into the column that matches its role and is selected there. It is
            // then made the current user, so its details appear at once.
            if (isAdmin) {
                ui.twinColumnSelect.addNewSelection(name);
                ui.twinColumnSelect.getSelectionsTable().select(name);
            } else {
                ui.twinColumnSelect.addNewOption(name);
                ui.twinColumnSelect.getOptionsTable().select(name);
            }

            currentUser = name;
            displayUserInfo(name);
        }
    }

    public void save() {
        // Change the roles
        Collection<String> users = ui.twinColumnSelect.getOptions();
        Collection<String> admins = ui.twinColumnSelect.getSelections();

        for (String admin : admins) {
            getUserService().setUserAsAdmin(admin);
        }

        for (String user : users) {
            getUserService().removeUserFromAdminRole(user);
        }

        // Save the user info of current user:
        if (currentUser != null) {
            String fname = (String) ui.tfFname.getValue();
            String email = (String) ui.tfEmail.getValue();
            String jabberId = (String) ui.tfJabberId.getValue();
            String org = (String) ui.tfOrg.getValue();
            String updatedPwd = (String) ui.tfPwd.getValue();
            // Comparing with Boolean.TRUE treats a null checkbox value as disabled.
            boolean isEnabled = Boolean.TRUE.equals(ui.cbAcctEnabled.getValue());
            ExamineUser updatedUser = getUserService().updateUser(currentUser, updatedPwd, isEnabled, email, jabberId, fname, org);
            if (updatedUser != null) {
                ExamineApp.get().showTrayMessage(I18nHelper.str("updated.user.0.successfully", currentUser));
            }
        }

        // This check runs after the roles and details are written, and it only warns; nothing is
        // rolled back. Disabling the last enabled admin in this same save therefore saves the
        // change and then shows the warning.
        if (admins.isEmpty() || !isAtleastOneAdminEnabled(admins)) {
            ExamineApp.get().showWarning(I18nHelper.str("no.administrators.configured"), I18nHelper.str("please.ensure.that.there.is.atleast.one.user.in.admin.role"));
        }
    }

    /**
     * Stops at the first admin whose stored account is enabled. For [x disabled, y enabled] it
     * checks x, then returns true at y. An empty collection returns false.
     */
    private boolean isAtleastOneAdminEnabled(Collection<String> admins) {
        boolean result = false;
        for (String admin : admins) {
            result = isAdminUserAccountEnabled(admin);
            if (result) {
                break;
            }
        }
        return result;
    }

    public void deleteSelectedUsers() {
        // Works on whichever column the picker reports as holding the current selection, so users
        // can be deleted from either column.
        final Table table = ui.twinColumnSelect.getCurrentlySelectedItemSource();
        if (table != null) {
            // The table value is treated as a collection, which means the table allows several
            // rows to be selected.
            final Collection<String> values = CastUtils.cast((Collection) table.getValue());
            if (values != null && !values.isEmpty()) {
                String msg = "";
                // Two or more names are listed one per line under a heading; a single name uses
                // the one-user message instead.
                if (values.size() > 1) {
                    String names = StringUtils.join(values, "\n");
                    msg = new StringBuilder(I18nHelper.str("delete.the.following.users")).append("\n").append(names).toString();
                } else if (values.size() == 1) {
                    msg = I18nHelper.str("delete.user.0", values.iterator().next());
                }
                ConfirmDialog.Listener listener = new ConfirmDialog.Listener() {
                    public void onClose(ConfirmDialog dlg) {
                        if (dlg.isConfirmed()) {
                            for (String value : values) {
                                // Each user is deleted from the store and then removed from the
                                // column, only after the user confirms.
                                getUserDetailsManager().deleteUser(value);
                                table.removeItem(value);
                            }
                            // The count picks the singular or plural word for the tray message,
                            // e.g. 1 gives "user" and 3 gives the plural form.
                            ExamineApp.get().showTrayMessage(I18nHelper.str("deleted.0.1.successfully", values.size(), values.size() == 1 ? I18nHelper.str("user") : I18nHelper.str("users1")));
                            // Clearing the form also sets currentUser to null, so a later save
                            // does not try to update a user that was just deleted.
                            clearDetails();
                        }
                    }
                };
                ConfirmDialog.show(ui.getWindow(), I18nHelper.str("confirm.delete"), msg, I18nHelper.str("ok"), I18nHelper.str("cancel"), listener);
            } else {
                ExamineApp.get().showWarning(I18nHelper.str("select.users.to.delete"));
            }
        } else {
            // No table with a current selection gets the same warning as an empty selection.
            ExamineApp.get().showWarning(I18nHelper.str("select.users.to.delete"));
        }
    }
}
