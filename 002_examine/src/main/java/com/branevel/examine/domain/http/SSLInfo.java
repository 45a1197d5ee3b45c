package com.branevel.examine.domain.http;

import javax.persistence.Entity;

import org.synyx.hades.domain.AbstractPersistable;

/**
 * POJO to store the client side SSL settings of an {@link HttpConfig}: the key store used for
 * client authentication, the trust store used to check the server and the host name check.
 */
@Entity
public class SSLInfo extends AbstractPersistable<Long> {

	private String keyStoreFilePath;

	private String keyStorePwd;

	private String trustStoreFilePath;

	private String trustStorePwd;

	private boolean isClientAuthEnabled;

	private boolean isAcceptUntrustedServerCerts;

	private boolean isVerifyHostName;

	/**
	 * Made public so cloners can clear the id of a copy.
	 */
	@Override
	public void setId( Long id ) {
		super.setId( id );
	}

	public String getKeyStoreFilePath() {
		return keyStoreFilePath;
	}

	public void setKeyStoreFilePath( String keyStoreFilePath ) {
		this.keyStoreFilePath = keyStoreFilePath;
	}

	public String getKeyStorePwd() {
		return keyStorePwd;
	}

	public void setKeyStorePwd( String keyStorePwd ) {
		this.keyStorePwd = keyStorePwd;
	}

	public String getTrustStoreFilePath() {
		return trustStoreFilePath;
	}

	public void setTrustStoreFilePath( String trustStoreFilePath ) {
		this.trustStoreFilePath = trustStoreFilePath;
	}

	public String getTrustStorePwd() {
		return trustStorePwd;
	}

	public void setTrustStorePwd( String trustStorePwd ) {
		this.trustStorePwd = trustStorePwd;
	}

	public boolean isClientAuthEnabled() {
		return isClientAuthEnabled;
	}

	public void setClientAuthEnabled( boolean clientAuthEnabled ) {
		isClientAuthEnabled = clientAuthEnabled;
	}

	public boolean isAcceptUntrustedServerCerts() {
		return isAcceptUntrustedServerCerts;
	}

	public void setAcceptUntrustedServerCerts( boolean acceptUntrustedServerCerts ) {
		isAcceptUntrustedServerCerts = acceptUntrustedServerCerts;
	}

	public boolean isVerifyHostName() {
		return isVerifyHostName;
	}

	public void setVerifyHostName( boolean verifyHostName ) {
		isVerifyHostName = verifyHostName;
	}
}
