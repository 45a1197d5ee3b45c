package com.branevel.examine.domain.exceptions;

/**
 * Exception to signal that the max allowed number of users is exceeded
 * 
 */
public class ConcurrentUsersLimitExceededException extends RuntimeException {

	/**
	 * The limit that was exceeded, kept so callers can report it alongside the message.
	 */
	int allowedUsersCount;

	/**
	 * @param message
	 */
	public ConcurrentUsersLimitExceededException( String message, int allowedUsersCount ) {
		super( message );
		this.allowedUsersCount = allowedUsersCount;
	}

	/**
	 * @return the allowedUsersCount
	 */
	public int getAllowedUsersCount() {
		return allowedUsersCount;
	}

	
	
}
