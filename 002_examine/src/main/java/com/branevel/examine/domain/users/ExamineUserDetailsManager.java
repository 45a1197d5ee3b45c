package com.branevel.examine.domain.users;

import com.branevel.examine.domain.dao.ExamineUserDao;
import com.branevel.examine.domain.i18n.I18nHelper;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.dao.DataAccessException;
import org.springframework.security.core.userdetails.UserDetails;
import org.springframework.security.core.userdetails.UsernameNotFoundException;
import org.springframework.security.provisioning.JdbcUserDetailsManager;
import org.springframework.transaction.annotation.Transactional;

/**
 * Extension to the user details manager which syncs its list of user data with our user table. 
 * 
 */
@Transactional
public class ExamineUserDetailsManager extends JdbcUserDetailsManager {
	
	/** Logger for this class and subclasses. */
	public static final Logger log = LoggerFactory.getLogger(ExamineUserDetailsManager.class);
	
	@Autowired
	ExamineUserDao dao;
	
	/**
	 * Load user by username. Will throw exception if user not found.
	 * 
	 * @param username Username of User to load.
	 * @return Valid user, not null. 
	 * @throws UsernameNotFoundException If user is not found. 
	 * @throws DataAccessException
	 */
	@Override
	public UserDetails loadUserByUsername(String username)
			throws UsernameNotFoundException, DataAccessException {
		// The lookup goes to the user table through the dao, not the JDBC users table. A null
		// result becomes the exception the contract requires.
		ExamineUser user = dao.findByUsername(username);
		if(user == null) throw new UsernameNotFoundException("User '" + username + "' not found!");
		return user;
	}

	/**
	 * Create a new user entry in the table. 
	 * 
	 * @param user The user to create. 
	 */
	@Override
	public void createUser(UserDetails user) {
		// The superclass insert runs first, so the JDBC user and authority rows exist before the
		// user table row is saved. A plain UserDetails is written only to the JDBC tables.
		super.createUser(user);
		
		if(user instanceof ExamineUser) {
			log.debug(I18nHelper.str("creating.new.entry.in.user.table"));
			ExamineUser exUser = (ExamineUser) user;
			dao.saveAndFlush(exUser);
		}
	}

	/**
	 * Delete an existing user. 
	 * 
	 * @param username Username of user to delete. 
	 */
	@Override
	public void deleteUser(String username) {
		// A null or empty username skips the user table lookup, but the superclass delete below
		// still runs.
		if(StringUtils.isNotEmpty(username)) {
			ExamineUser user = dao.findByUsername(username);
			if(user != null) {
				log.debug(I18nHelper.str("deleting.user.with.id.from.user.table"), (Object) user.getId());
				dao.delete(user);
			}
		}
		// This runs whether or not a user table row was found and deleted.
		super.deleteUser(username);
	}

	/**
	 * Update an existing user with new data.
	 * 
	 * @param user User data to update. 
	 */
	@Override
	public void updateUser(UserDetails user) {
		// The JDBC tables are updated first. The user table is only written for ExamineUser
		// instances, so a plain UserDetails updates only the JDBC side.
		super.updateUser(user);
		
		if(user instanceof ExamineUser) {
			ExamineUser eu = (ExamineUser) user;
			if(eu.getId() != null) {
				dao.readByPrimaryKey(eu.getId());
			}
			log.debug(I18nHelper.str("updating.entry.for.user.in.user.table"), user.getUsername());
			dao.saveAndFlush(eu);
		}
	}

}
