package com.branevel.examine.domain.users;

import com.branevel.examine.ExamineApp;
import com.branevel.examine.config.ConfigUtil;
import com.branevel.examine.domain.i18n.I18nHelper;
import com.branevel.examine.domain.projects.ProjectDetail;
import com.branevel.examine.domain.soap.scenario.SoapScenario;

import java.io.File;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.security.authentication.AbstractAuthenticationToken;
import org.springframework.security.core.context.SecurityContext;
import org.springframework.security.core.context.SecurityContextHolder;

/**
 * Static utility class which takes care of some user management tasks. 
 * 
 *
 */
public class UserUtils {
	/** Logger for the class. */
	private static final Logger logger = LoggerFactory.getLogger(UserUtils.class);
	
	/**
	 * Get the name of the current user, based on the current authentication token. If no user can be found,
	 * the return will be null. 
	 * 
	 * @return Name of current user or null. 
	 */
	public static String getCurrentUser() {
		UserService userSvc = getUserService();
		return userSvc.getCurrentUser();
	}
	
	/**
	 * Get the user service object from the DI container.
	 * 
	 * @return The user service singleton object loaded from the DI container. 
	 */
	private static UserService getUserService() {
		// The bean is looked up on every call, so the container must already be started.
		return ConfigUtil.get().getBean(UserService.class);
	}
	
	/**
	 * Get the ExamineUser object, if any, for the current user. If a user cannot be found
	 * for some reason, we will return null. This is based on the object found in the security
	 * principal in the thread local.
	 * 
	 * @return The user object for the logged in user. Or null if no user can be found. 
	 */
	public static ExamineUser getUserObject() {
		// Returns null when there is no authentication, or when the principal is not an ExamineUser,
		// such as the String from setRunAsUser.
		Object principal = getUserService().getUserPrincipal();
		return principal instanceof ExamineUser ? (ExamineUser) principal : null;
	}
	
	/**
	 * Perform setup of the security context so that the given user is represented as the user
	 * for the current thread. Note: This will completely change the security details for the 
	 * thread. If there were any other details in the security context, they will be lost. 
	 */
	public static void setRunAsUser(final String user) {
		logger.trace(I18nHelper.str("setting.run.as.user"), user);
		
		// This is a fresh context, so any earlier authentication on this thread is replaced rather
		// than merged.
		SecurityContext secCtx = SecurityContextHolder.createEmptyContext();

		// The token has null authorities and is never marked authenticated. The principal is the
		// bare name String, so getCurrentUser works for it but isCurrentUserAdmin gives false.
		secCtx.setAuthentication(new AbstractAuthenticationToken(null) {
			
			@Override
			public Object getCredentials() { return null; }
			
			@Override
			public Object getPrincipal() { logger.trace(I18nHelper.str("returning.principal.as"), user); return user; }
		});
		
		logger.trace(I18nHelper.str("updating.security.context.with.new.empty.context.with.principal"), user);
		SecurityContextHolder.setContext(secCtx);
	}

	/**
	 * Get the base dir under which all user dirs are kept.
	 * 
	 * @return The base 'users' dir. 
	 */
	public static File getBaseDir() {
		UserService userSvc = getUserService();
		return userSvc.getBaseDir();
	}

	/**
	 * Get the users dir for the current user.
	 * 
	 * @return A file pointing to the 'users' dir for the current user. 
	 */
	public static File getUserDir() {
		UserService userSvc = getUserService();
		return userSvc.getCurrentUserDir();
	}
	
	/**
	 * Get the owner name for the project who owns the scenario. If this is not set for any reason,
	 * the application's current user is returned. 
	 * 
	 * @param scenario The scenario whose project owner needs to be returned. 
	 * @return The name of the owner user, or the application's current user if none is set
	 */
	public static String getOwner(SoapScenario scenario) {
		// Starting from "" lets a null scenario or a missing project detail fall through to the
		// current user. A non-null scenario must have a project.
		String user = "";

		if(scenario != null) {
			ProjectDetail detail = scenario.getProject().getProjectDetail();
			if(detail != null) {
				user = detail.getOwner();
			}
		}
		// A null owner and an empty owner both fall back to the application's current user.
		if(StringUtils.isEmpty(user)) {
			user = ExamineApp.currentUser();
		}
		
		return user;
	}
	
}
