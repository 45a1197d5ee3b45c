/*
 * Stored request-security settings for an STS endpoint, which InSecurityConfigurer turns into a
 * WSS4J inbound interceptor. The flags choose which actions are required, and the related objects
 * supply the username list and the stores for those actions.
 */
package com.branevel.examine.domain.soap.security.sts;

import com.branevel.examine.domain.security.keystore.UserKeyStore;

import javax.persistence.CascadeType;
import javax.persistence.Entity;
import javax.persistence.OneToOne;

import org.synyx.hades.domain.AbstractPersistable;

@Entity
public class InSecurityConfig extends AbstractPersistable<Long> 
{
	/**
	 * When false, InSecurityConfigurer adds no interceptor, whatever the other flags say.
	 */
	private boolean isEnabled;
	private boolean isRequireUT; // username token
	/**
	 * Cascade ALL saves and deletes the username-token settings together with this entity.
	 */
	@OneToOne(cascade=CascadeType.ALL)
	private UsernameTokenConfig utCfg;
	private boolean isRequireSig;
	@OneToOne
	private UserKeyStore trustStore;
	private boolean isRequireEncBody;
	/**
	 * Read when isRequireEncBody is set, to decrypt request bodies; its password is also handed to
	 * the password callback.
	 */
	@OneToOne
	private UserKeyStore keyStore;
	private boolean isRequireTimeStamp;

	
	public boolean isEnabled() 
	{
		return isEnabled;
	}
	public void setEnabled(boolean isEnabled) 
	{
		this.isEnabled = isEnabled;
	}
	public boolean isRequireUT() 
	{
		return isRequireUT;
	}
	public void setRequireUT(boolean isRequireUT) 
	{
		this.isRequireUT = isRequireUT;
	}
	public UsernameTokenConfig getUtCfg() 
	{
		return utCfg;
	}
	public void setUtCfg(UsernameTokenConfig ut) 
	{
		this.utCfg = ut;
	}
	public boolean isRequireSig() 
	{
		return isRequireSig;
	}
	public void setRequireSig(boolean isRequireSig) 
	{
		this.isRequireSig = isRequireSig;
	}
	public UserKeyStore getTrustStore() 
	{
		return trustStore;
	}
	public void setTrustStore(UserKeyStore trustStore) 
	{
		this.trustStore = trustStore;
	}
	public boolean isRequireEncBody() 
	{
		return isRequireEncBody;
	}
	public void setRequireEncBody(boolean encryptBody) 
	{
		this.isRequireEncBody = encryptBody;
	}
	public UserKeyStore getKeyStore() 
	{
		return keyStore;
	}
	public void setKeyStore(UserKeyStore keyStore) 
	{
		this.keyStore = keyStore;
	}
	public boolean isRequireTimeStamp() 
	{
		return isRequireTimeStamp;
	}
	public void setRequireTimeStamp(boolean isRequireTimeStamp) 
	{
		this.isRequireTimeStamp = isRequireTimeStamp;
	}
}
