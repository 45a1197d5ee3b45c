package com.branevel.examine.domain.soap.security.sts.client;

import com.branevel.examine.domain.security.keystore.UserKeyStore;

/**
 * Configuration for the public-key keyType.
 */
public class PublicKeyTypeConfig extends KeyTypeConfig {
	
	/**
	 * The public key alias used to get the crypto properties
	 */
	String alias;
	
	/**
	 * The keystore used to get the crypto properties
	 */
	UserKeyStore keyStore;
	
	/**
	 * alias and keyStore go to CryptoUtil.getCryptoProperties together with the current user. If
	 * no properties come back, the request gets a null Crypto.
	 */
	public PublicKeyTypeConfig() {}
	
	public String getAlias() {
		return alias;
	}

	public void setAlias(String alias) {
		this.alias = alias;
	}

	public UserKeyStore getKeyStore() {
		return keyStore;
	}

	public void setKeyStore(UserKeyStore keyStore) {
		this.keyStore = keyStore;
	}

}
