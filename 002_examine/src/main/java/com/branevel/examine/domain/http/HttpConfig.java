package com.branevel.examine.domain.http;

import javax.persistence.CascadeType;
import javax.persistence.Entity;
import javax.persistence.OneToOne;

import org.synyx.hades.domain.AbstractPersistable;

/**
 * POJO to store the http configuration information such as auth and ssl.
 * 
 */
@Entity
public class HttpConfig extends AbstractPersistable<Long> {

	/**
	 * The flags are stored apart from the info objects, so an info object can exist while its flag
	 * is false.
	 */
	private boolean isAuthEnabled;

	private boolean isSslEnabled;

	/**
	 * Both info objects are persisted, merged and removed together with this config.
	 */
	@OneToOne( cascade = CascadeType.ALL )
	private HttpAuthInfo authInfo;

	@OneToOne( cascade = CascadeType.ALL )
	private SSLInfo sslInfo;

	/**
	 * @return the authInfo
	 */
	public HttpAuthInfo getAuthInfo() {
		return authInfo;
	}

	/**
	 * @param authInfo the authInfo to set
	 */
	public void setAuthInfo( HttpAuthInfo authInfo ) {
		this.authInfo = authInfo;
	}

	/**
	 * @return the sslInfo
	 */
	public SSLInfo getSslInfo() {
		return sslInfo;
	}

	/**
	 * @param sslInfo the sslInfo to set
	 */
	public void setSslInfo( SSLInfo sslInfo ) {
		this.sslInfo = sslInfo;
	}

	/**
	 * @return the isAuthEnabled
	 */
	public boolean isAuthEnabled() {
		return isAuthEnabled;
	}

	/**
	 * @param httpAuthEnabled the isAuthEnabled to set
	 */
	public void setAuthEnabled( boolean httpAuthEnabled ) {
		isAuthEnabled = httpAuthEnabled;
	}

	/**
	 * @return the isSslEnabled
	 */
	public boolean isSslEnabled() {
		return isSslEnabled;
	}

	/**
	 * @param sslEnabled the isSslEnabled to set
	 */
	public void setSslEnabled( boolean sslEnabled ) {
		isSslEnabled = sslEnabled;
	}

	/**
	 * Made public so cloners can clear the id of a copy.
	 */
	@Override
	public void setId( Long id ) {
		super.setId( id );
	}
}
