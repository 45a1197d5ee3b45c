package com.branevel.examine.domain.users;

import com.branevel.examine.config.ConfigUtil;
import com.branevel.examine.domain.i18n.I18nHelper;

import java.io.File;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.authentication.encoding.PasswordEncoder;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.GrantedAuthority;
import org.springframework.security.core.authority.AuthorityUtils;
import org.springframework.security.core.context.SecurityContext;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.security.core.userdetails.User;
import org.springframework.security.core.userdetails.UserDetails;
import org.springframework.security.provisioning.UserDetailsManager;
import org.springframework.stereotype.Component;

/**
 * Utility class takes care of some user management tasks.
 * 
 *
 */
@Component
public class UserService {
	/** Logger for the class. */
	private static final Logger logger = LoggerFactory.getLogger(UserService.class);
	
	/**
	 * This is null until setBaseDir is called, as UsersDirInitializer does at startup.
	 */
	private File baseDir;
	
	@Autowired(required=false)
	PasswordEncoder pwdEncoder;
	
	/**
	 * Not required, but createUser, isUserExists, updateUser and the role methods all call it, so
	 * a manager must be present for them.
	 */
	@Autowired(required=false)
	UserDetailsManager userMgr;
	
	/**
	 * Standard constructor.
	 */
	public UserService() { }

	/**
	 * Get the name of the current user, based on the current authentication token. If no user can be found,
	 * the return will be null. 
	 * 
	 * @return Name of current user or null. 
	 */
	public String getCurrentUser() {
		String user = null;
		
		Object principal = getUserPrincipal();
		
		if(principal != null) {
			// UserDetails principals give their username. Any other principal uses toString, e.g.
			// the plain String set by UserUtils.setRunAsUser.
			if(principal instanceof UserDetails) {
				UserDetails userDet = (UserDetails) principal;
				user = userDet.getUsername();
			} else {
				user = principal.toString();
			}
			logger.trace(I18nHelper.str("current.user.is.0", principal));
		} else {
			logger.error(I18nHelper.str("current.user.is.null"));
		}
		
		return user;
	}
	
	/**
	 * Get the principal (user) for the current security context, if any. If the security context
	 * has no authentication (because the user is not logged in), this will return null. 
	 * 
	 * @return The principal for the thread, or null if there is no authentication (not logged in). 
	 */
	public Object getUserPrincipal() {
		Object principal = null;
		
		//See who our current user is
		SecurityContext context = SecurityContextHolder.getContext();
		
		// The context is per thread by default, so this is null on threads where nobody logged in
		// and no run-as user was set.
		Authentication authentication = context.getAuthentication();
		
		if(authentication != null) {
			principal = authentication.getPrincipal();
		} else {
			logger.warn(I18nHelper.str("authentication.from.securitycontext.is.null.security.context"), context);
		}
		
		return principal;
	}

	/**
	 * Get the users dir for the current user.
	 * 
	 * @return A file pointing to the 'users' dir for the current user. 
	 */
	public File getCurrentUserDir() {
		// new File(parent, null) throws NullPointerException, so this needs a current user. With a
		// null baseDir the path is resolved from the name alone.
		File userDir = new File(baseDir, getCurrentUser());
		if(!userDir.exists()) {
			// A failed mkdirs is only logged, and the returned File may not exist.
			boolean isCreated = userDir.mkdirs();
			if(!isCreated) {
				logger.error(I18nHelper.str("error.creating.user.dir.0", userDir.getAbsolutePath()));
			}
		}
		return userDir;
	}

	/**
	 * @return the baseDir
	 */
	public File getBaseDir() {
		return baseDir;
	}

	/**
	 * @param baseDir the baseDir to set
	 */
	public void setBaseDir(File baseDir) {
		this.baseDir = baseDir;
	}
	
	/**
	 * Encode a given password using the password encoder for this user service. 
	 * 
	 * @param plainPwd The plain text password to encode. 
	 * @param salt Any salt to use in the encoding of the password. 
	 * @return The encoded password. 
	 */
	public String encodePassword(String plainPwd, Object salt) {
		// Falls back to the container bean on first use and caches it in the field.
		if(pwdEncoder == null) {
			pwdEncoder = ConfigUtil.get().getBean(PasswordEncoder.class);
		}
		if(pwdEncoder == null) {
			String err = I18nHelper.str("cannot.encode.password.because.no.passwordencoder.is.configured");
			throw new RuntimeException(err);
		}
		return pwdEncoder.encodePassword(plainPwd, salt);
	}
	
	/**
	 * Set the password encoder to use in encoding passwords. 
	 * 
	 * @param pwdEncoder Passwrd encoder to use. 
	 */
	public void setPwdEncoder(PasswordEncoder pwdEncoder) {
		this.pwdEncoder = pwdEncoder;
	}
	
	/**
	 * Get whether the current user has the admin role. 
	 * 
	 * @return Whether the current user has an admin role. 
	 */
	public boolean isCurrentUserAdmin() {
		boolean isAdmin = false;
		
		Object principal = getUserPrincipal();
		// Only ExamineUser principals can count as admin, so a run-as String principal is never
		// admin.
		if(principal instanceof ExamineUser) {
			ExamineUser user = (ExamineUser) principal;
			isAdmin = isAdmin(user);
		}
		
		return isAdmin;
	}

	/**
	 * Get whether the given user has the admin role or not. 
	 * 
	 * @param user User to check. 
	 * @return Whether the given user has the admin role or not. 
	 */
	public boolean isAdmin(ExamineUser user) {
		return isUserInRole(user, Roles.ROLE_ADMIN.name());
	}
	
	/**
	 * Check whether a given user is in the given role. 
	 * 
	 * @param user User to check.
	 * @param roleName Role to check. 
	 * @return True if user is in the given role. False otherwise. 
	 */
	public boolean isUserInRole(ExamineUser user, String roleName) {
		boolean inRole = false;
		Collection<GrantedAuthority> roles = user.getAuthorities();
		// Null or empty authorities give false.
		if(roles != null && !roles.isEmpty()) {
			for(GrantedAuthority role : roles) {
				// The match ignores case, so "role_admin" matches ROLE_ADMIN.
				inRole = role.getAuthority().equalsIgnoreCase(roleName);
				if(inRole) break;
			}
		}
		return inRole;
	}
	
	/**
	 * Generate a new user account with the given credentials and roles.
	 *   
	 * @param username Username to create.
	 * @param password Password to create, which will be stored in encoded form. 
	 * @param email Email address to set for the user. 
	 * @param fullName User's full name. 
	 * @param organization Name of the user's organization. 
	 * @param isAdmin Whether the user is to have the admin role or not. 
	 * @return New user, if created. 
	 */
	public ExamineUser createUser(String username, String password, String email, String fullName, 
			String organization, boolean isAdmin) throws UserAlreadyExistsException {
		
		// Any failed lookup counts as "not existing" (see isUserExists), so a lookup error lets
		// creation go ahead.
		if(isUserExists(username)) {
			throw new UserAlreadyExistsException();
		}
		
		ExamineUser eu = null;
		
		// A single role is granted: admins get ROLE_ADMIN without ROLE_USER.
		String role = (isAdmin ? Roles.ROLE_ADMIN.name() : Roles.ROLE_USER.name());
		Collection<GrantedAuthority> auths = AuthorityUtils.createAuthorityList(role);
		String encPwd = encodePassword(password, null);
		User user = new User(username, encPwd, true, true, true, true, auths);
		eu = new ExamineUser(user);
		eu.setFullName(fullName);
		eu.setUsername(username);
		eu.setEmailAddress(email);
		eu.setOrganization(organization);
		
		// Going through the manager writes both the JDBC tables and, for
		// ExamineUserDetailsManager, the user table.
		userMgr.createUser(eu);
		
		return eu;
	}

	/**
	 * Check whether we have a user in the user table with the given username or not. 
	 * 
	 * @param username Username to check. 
	 * @return True if user exists in database, false otherwise. 
	 */
	public boolean isUserExists(String username) {
		boolean isExists = false;
		try {
			// Every exception, including UsernameNotFoundException and DataAccessException, gives
			// false.
			isExists = (userMgr.loadUserByUsername(username) != null);
		} catch (Exception e) {
			//a failed lookup means the user does not exist
		}
		return isExists;
	}

	/**
	 * Update an existing user with the given details. 
	 * 
	 * @param username Username to update.
	 * @param updatedPwd Password to change to; if empty, the current password is kept. 
	 * @param enabled Whether the user is enabled or not. 
	 * @param email Email address to set for the user. 
	 * @param jabberId Jabber Id to set for the user. 
	 * @param fname Full name to set for the user. 
	 * @param organization Organization name to set for the user. 
	 * @return The updated user. 
	 */
	public ExamineUser updateUser(String username, String updatedPwd, boolean enabled, 
			String email, String jabberId, String fname, String organization) {
		
		// The cast assumes the manager returns ExamineUser. An unknown username throws
		// UsernameNotFoundException.
		ExamineUser user = (ExamineUser) userMgr.loadUserByUsername(username);
		user.setFullName(fname);
		user.setEmailAddress(email);
		user.setJabberId(jabberId);
		user.setOrganization(organization);
		
		//encode the new password, if one is given
		String pwd = user.getPassword();
		// Null or "" keeps the stored password, which is already encoded and is not encoded again.
		if(StringUtils.isNotEmpty(updatedPwd)) {
			pwd = encodePassword(updatedPwd, null);
		}
		
		// Only the enabled flag varies. The expiry and lock flags are always true, and the
		// authorities are kept.
		User u = new User(username, pwd, enabled, true, true, true, user.getAuthorities());
		user.setUser(u);
		
		userMgr.updateUser(user);
		return user;
	}

	/**
	 * Set given user to have the admin role, but without removing the default user role. If the user
	 * already has the admin role, we take no action. 
	 *  
	 * @param username Username to set as admin. 
	 */
	public void setUserAsAdmin(String username) {
		ExamineUser user = (ExamineUser) userMgr.loadUserByUsername(username);

		if(!isAdmin(user)) {
			Collection<GrantedAuthority> currentRoles = user.getAuthorities();
			// Copying into a set drops duplicates before ROLE_ADMIN is added, so the existing
			// roles are kept.
			Set<GrantedAuthority> roles = new HashSet<GrantedAuthority>(currentRoles);
			roles.addAll(AuthorityUtils.createAuthorityList(Roles.ROLE_ADMIN.name()));
			// The roles go onto the ExamineUser, so ExamineUserDetailsManager updates both the JDBC
			// tables and the user table that login reads. The account keeps its enabled state.
			User tmpUsr = new User(username, user.getPassword(), user.isEnabled(), true, true, true, roles);
			logger.info(I18nHelper.str("updating.user.0.to.admin.role", username));
			user.setUser(tmpUsr);
			userMgr.updateUser(user);
		} else {
			logger.warn(I18nHelper.str("user.0.is.already.in.admin.role.not.updating", username));
		}
	}

	/**
	 * Remove the admin role from a user. If he does not have the admin role already, we take no action. 
	 * The user role is always added, so he keeps at least that role. 
	 *  
	 * @param username Username to remove admin role for. 
	 */
	public void removeUserFromAdminRole(String username) {
		ExamineUser user = (ExamineUser) userMgr.loadUserByUsername(username);

		if(isAdmin(user)) {
			Collection<GrantedAuthority> currentRoles = user.getAuthorities();
			Set<GrantedAuthority> roles = new HashSet<GrantedAuthority>();
			roles.addAll(currentRoles);
			// removeAll drops only entries equal to the created ROLE_ADMIN authority.
			roles.removeAll(AuthorityUtils.createAuthorityList(Roles.ROLE_ADMIN.name()));
			// Adding ROLE_USER means the user keeps at least one role, even when the user was
			// created with ROLE_ADMIN alone.
			roles.addAll(AuthorityUtils.createAuthorityList(Roles.ROLE_USER.name()));
			User tmpUsr = new User(username, user.getPassword(), user.isEnabled(), true, true, true, roles);
			logger.info(I18nHelper.str("removing.admin.role.for.user.0", username));
			user.setUser(tmpUsr);
			userMgr.updateUser(user);
		} else {
			logger.warn(I18nHelper.str("user.0.is.not.in.admin.role", username));
		}
	}
	
}
