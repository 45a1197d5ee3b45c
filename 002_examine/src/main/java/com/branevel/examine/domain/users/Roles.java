package com.branevel.examine.domain.users;

/**
 * Role definitions. 
 * 
 * @see ExamineUser
 */
public enum Roles {
	/** Role identifier for user role. */
	ROLE_USER,
	
	/** Role identifier for admin role. */
	ROLE_ADMIN;
	
}
