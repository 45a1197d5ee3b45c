package com.branevel.examine.domain.users;

import com.branevel.examine.domain.i18n.I18nHelper;

/**
 * Exception thrown when trying to create a duplicate user. Recommended to show a helpful message
 * to the user. 
 *
 */
@SuppressWarnings("serial")
public class UserAlreadyExistsException extends RuntimeException {
	
	/** Standard error message - also good for showing to the end user if need be. */
	public static final String MSG = I18nHelper.str("there.is.already.an.user.with.this.username");
	
	/**
	 * Default constructor.
	 */
	public UserAlreadyExistsException() { super(MSG); }
	
	/**
	 * Create exception with custom message. 
	 * 
	 * @param message Message to present. 
	 */
	public UserAlreadyExistsException(String message) { super(message); }
	
}
