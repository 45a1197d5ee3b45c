package com.branevel.examine.domain.soap.security.sts.client;

/**
 * Configuration for shared-key and public-key keyTypes.
 */
public abstract class KeyTypeConfig {
	
	/**
	 * Size of the shared key to get from sts
	 */
	int keySize;
	
	public KeyTypeConfig() {}
	
	/**
	 * keySize is 0 until set. STSClient passes it on only for SymmetricKeyTypeConfig.
	 */
	public int getKeySize() {
		return keySize;
	}

	public void setKeySize(int keySize) {
		this.keySize = keySize;
	}
	
}
