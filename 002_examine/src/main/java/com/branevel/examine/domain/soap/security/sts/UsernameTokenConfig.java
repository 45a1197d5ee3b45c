/*
 * Persistent settings for username tokens. It holds two flags, which default to false, and a map
 * of allowed user names to passwords. The map is stored as a collection of elements in its own
 * table.
 */
package com.branevel.examine.domain.soap.security.sts;

import java.util.HashMap;
import java.util.Map;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.JoinTable;

import org.hibernate.annotations.CollectionOfElements;
import org.hibernate.annotations.MapKey;
import org.synyx.hades.domain.AbstractPersistable;

@Entity
public class UsernameTokenConfig extends AbstractPersistable<Long> {

	private boolean isRequired;

	private boolean isDigestPwd;

	/**
	 * Loaded eagerly into table STS_UT_USERS, one row per entry, with the map key in column
	 * USERNAME and the value in column PASSWORD.
	 */
	@CollectionOfElements(fetch = FetchType.EAGER)
	@JoinTable(name = "STS_UT_USERS")
	@MapKey(columns = { @Column(name = "USERNAME") })
	@Column(name = "PASSWORD")
	private Map<String, String> allowedUsers;

	/**
	 * @return the isRequired
	 */
	public boolean isRequired() {
		return isRequired;
	}

	/**
	 * @param aIsRequired
	 *            the isRequired to set
	 */
	public void setRequired(boolean aIsRequired) {
		isRequired = aIsRequired;
	}

	/**
	 * @return the isDigestPwd
	 */
	public boolean isDigestPwd() {
		return isDigestPwd;
	}

	/**
	 * @param aIsDigestPwd
	 *            the isDigestPwd to set
	 */
	public void setDigestPwd(boolean aIsDigestPwd) {
		isDigestPwd = aIsDigestPwd;
	}

	/**
	 * @return the allowedUsers
	 */
	public Map<String, String> getAllowedUsers() {
		// A null map, whether never set or set to null through the setter, is replaced with an
		// empty HashMap. Callers therefore always get a map they can modify.
		if (allowedUsers == null) {
			allowedUsers = new HashMap<String, String>();
		}
		return allowedUsers;
	}

	/**
	 * @param aAllowedUsers
	 *            the allowedUsers to set
	 */
	public void setAllowedUsers(Map<String, String> aAllowedUsers) {
		allowedUsers = aAllowedUsers;
	}

}
