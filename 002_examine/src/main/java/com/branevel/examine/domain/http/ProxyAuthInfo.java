package com.branevel.examine.domain.http;

import javax.persistence.Entity;

import org.synyx.hades.domain.AbstractPersistable;

/**
 * POJO containing a user's credentials for the HTTP proxy. One instance is stored per user, found
 * by the owner's username.
 */
@Entity
public class ProxyAuthInfo extends AbstractPersistable<Long> {

	/** The user these credentials belong to. */
	private String username;

	private String proxyUser;

	private String proxyPassword;

	public String getUsername() {
		return username;
	}

	public void setUsername( String username ) {
		this.username = username;
	}

	public String getProxyUser() {
		return proxyUser;
	}

	public void setProxyUser( String proxyUser ) {
		this.proxyUser = proxyUser;
	}

	public String getProxyPassword() {
		return proxyPassword;
	}

	public void setProxyPassword( String proxyPassword ) {
		this.proxyPassword = proxyPassword;
	}
}
