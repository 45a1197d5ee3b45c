package com.branevel.examine.domain.http;

import javax.persistence.Entity;

import org.synyx.hades.domain.AbstractPersistable;

/**
 * POJO containing the user name and password values to be used in authenticating against the target endpoint
 * over the HTTP protocol.
 * 
 */
@Entity
public class HttpAuthInfo extends AbstractPersistable<Long> {

	private String userName;
	/**
	 * Returned unchanged by getPassword and copied as is into the conduit's AuthorizationPolicy by
	 * HttpAuthConfigurer.
	 */
	private String password;
	/**
	 * When true, Basic credentials are sent on the first request, before any challenge.
	 */
	private boolean isPreemptiveAuth;
	/**
	 * Defaults to BASIC for the no-argument constructor. The full constructor overwrites it, even
	 * with null.
	 */
	private HTTPAuthType authType = HTTPAuthType.BASIC;
	
	/**
	 * Constructor
	 */
	public HttpAuthInfo( String userName, String password, boolean preemptiveAuth, HTTPAuthType authType ) {
		this.userName = userName;
		this.password = password;
		this.isPreemptiveAuth = preemptiveAuth;
		this.authType = authType;
	}

	/**
	 * No-argument constructor required by JPA to instantiate the entity.
	 */
	public HttpAuthInfo() {
	}

	/**
	 * @return the userName
	 */
	public String getUserName() {
		return userName;
	}

	/**
	 * @return the password
	 */
	public String getPassword() {
		return password;
	}

	/**
	 * @return the isPreemptiveAuth
	 */
	public boolean isPreemptiveAuth() {
		return isPreemptiveAuth;
	}

	/**
	 * @return the authType
	 */
	public HTTPAuthType getAuthType() {
		return authType;
	}

	/**
	 * @param userName the userName to set
	 */
	public void setUserName( String userName ) {
		this.userName = userName;
	}

	/**
	 * @param password the password to set
	 */
	public void setPassword( String password ) {
		this.password = password;
	}

	/**
	 * @param preemptiveAuth the isPreemptiveAuth to set
	 */
	public void setPreemptiveAuth( boolean preemptiveAuth ) {
		isPreemptiveAuth = preemptiveAuth;
	}

	/**
	 * @param authType the authType to set
	 */
	public void setAuthType( HTTPAuthType authType ) {
		this.authType = authType;
	}
	
	/**
	 * Made public so cloners can clear the id of a copy.
	 */
	@Override
	public void setId( Long id ) {
		super.setId( id );
	}
}
