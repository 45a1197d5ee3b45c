/*
 * Stored response-security settings for an STS endpoint, which OutSecurityConfigurer turns into a
 * WSS4J outbound interceptor. When enabled, it can add a timestamp, sign the response with a
 * key-store alias, and encrypt the response for a trust-store alias or for the certificate that
 * signed the request.
 */
package com.branevel.examine.domain.soap.security.sts;

import com.branevel.examine.domain.security.keystore.UserKeyStore;

import javax.persistence.Entity;
import javax.persistence.OneToOne;

import org.synyx.hades.domain.AbstractPersistable;

@Entity
public class OutSecurityConfig extends AbstractPersistable<Long> 
{
	/**
	 * When false, no outbound interceptor is added, whatever the other flags say.
	 */
	private boolean isEnabled;
	private boolean isAddTimeStamp;
	private boolean isSignResponse;
	/**
	 * Holds the signing key; like trustStore, it has no cascade, so it must be persisted
	 * separately.
	 */
	@OneToOne
	private UserKeyStore keyStore;
	private String signingAlias;
	/**
	 * Not used when useKeyStorePwd is true; in that case the key store's own password is given to
	 * the callback instead.
	 */
	private String signingAliasPwd;
	private boolean useKeyStorePwd;
	
	private boolean isEncResponse;
	@OneToOne
	private UserKeyStore trustStore;
	/**
	 * Not used when useReqSigCert is true, because the configurer then replaces the alias with the
	 * literal "useReqSigCert".
	 */
	private String encryptionAlias;
	/**
	 * Encrypts the response for the certificate that signed the request instead of for a fixed
	 * trust-store alias.
	 */
	private boolean useReqSigCert;
	
	public boolean isEnabled() 
	{
		return isEnabled;
	}
	public void setEnabled(boolean isEnabled) 
	{
		this.isEnabled = isEnabled;
	}
	public boolean isAddTimeStamp() 
	{
		return isAddTimeStamp;
	}
	public void setAddTimeStamp(boolean isAddTimeStamp) 
	{
		this.isAddTimeStamp = isAddTimeStamp;
	}
	public UserKeyStore getKeyStore() 
	{
		return keyStore;
	}
	public void setKeyStore(UserKeyStore keyStore) 
	{
		this.keyStore = keyStore;
	}
	public String getSigningAlias() 
	{
		return signingAlias;
	}
	public void setSigningAlias(String signingAlias) 
	{
		this.signingAlias = signingAlias;
	}
	public String getSigningAliasPwd() 
	{
		return signingAliasPwd;
	}
	public void setSigningAliasPwd(String signingAliasPwd) 
	{
		this.signingAliasPwd = signingAliasPwd;
	}
	public boolean isUseKeyStorePwd() 
	{
		return useKeyStorePwd;
	}
	public void setUseKeyStorePwd(boolean useKeyStorePwd) 
	{
		this.useKeyStorePwd = useKeyStorePwd;
	}
	public UserKeyStore getTrustStore() 
	{
		return trustStore;
	}
	public void setTrustStore(UserKeyStore trustStore) 
	{
		this.trustStore = trustStore;
	}
	public String getEncryptionAlias() 
	{
		return encryptionAlias;
	}
	public void setEncryptionAlias(String encryptionAlias) 
	{
		this.encryptionAlias = encryptionAlias;
	}
	public boolean isUseReqSigCert() 
	{
		return useReqSigCert;
	}
	public void setUseReqSigCert(boolean useReqSigCert) 
	{
		this.useReqSigCert = useReqSigCert;
	}
	public boolean isEncResponse() 
	{
		return isEncResponse;
	}
	public void setEncResponse(boolean isEncResponse) 
	{
		this.isEncResponse = isEncResponse;
	}
	public boolean isSignResponse() 
	{
		return isSignResponse;
	}
	public void setSignResponse(boolean isSignResponse) 
	{
		this.isSignResponse = isSignResponse;
	}
}
