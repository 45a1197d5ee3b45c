package com.branevel.examine.domain.users;

import com.branevel.examine.domain.i18n.I18nHelper;
import com.branevel.examine.domain.utils.ThreadUtil;

import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationListener;
import org.springframework.security.authentication.event.AuthenticationSuccessEvent;
import org.springframework.security.core.Authentication;
import org.springframework.security.provisioning.UserDetailsManager;
import org.springframework.stereotype.Component;

/**
 * Handler which captures authentication success events, and updates the user details manager 
 * to store the last login time for the user. 
 * 
 *
 */
@Component
public class UserLastLoginUpdateListener implements ApplicationListener<AuthenticationSuccessEvent> {
	/** Logger for this class and subclasses. */
	public static final Logger log = LoggerFactory.getLogger(UserLastLoginUpdateListener.class);
	
	/**
	 * Not required, so the listener still starts without a manager. The null case is handled
	 * inside the task and only logged.
	 */
	@Autowired(required=false)
	UserDetailsManager userMgr;

	/**
	 * Handle the application event thrown when a user successfully logs in. Makes an async call 
	 * to get the user details manager to update the last login time for the user.
	 * 
	 * @param event Application event; depends on sub-types notifying the application context on the 
	 * state of the application. 
	 */
	@Override
	public void onApplicationEvent(AuthenticationSuccessEvent event) {
		Authentication authn = event.getAuthentication();
		Object principal = authn.getPrincipal();

		// Only ExamineUser principals get a last login update. Any other principal type is
		// ignored.
		if(principal instanceof ExamineUser) {
			ExamineUser user = (ExamineUser) principal;
			log.debug(I18nHelper.str("user.logged.in.successfully.updating.last.login.time"), user.getUsername());
			updateLastLogin(user);
		}
	}
	
	/**
	 * Update the user details to store the last login time for the user. Runs in a separate thread. 
	 * 
	 * @param user User to store last login for. 
	 */
	protected void updateLastLogin(final ExamineUser user) {
		ThreadUtil tu = new ThreadUtil();
		// The task changes the principal object itself before passing it to updateUser, so the
		// instance held by the authentication sees the new time.
		tu.runTask(new Runnable() {
			@Override
			public void run() {
				if(userMgr != null) {
					// The time is taken when the task runs, not when the event was raised.
					Date lastLoginTime = new Date();
					user.setLastLoginTime(lastLoginTime);
					userMgr.updateUser(user);
					log.info(I18nHelper.str("updated.last.login.time.for.user.to"), user.getUsername(), lastLoginTime);
				} else {
					log.error(I18nHelper.str("could.not.get.userdetailsservice.to.update.user.info"));
				}
			}
		});
	}
}
