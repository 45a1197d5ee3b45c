package com.branevel.examine.domain.soap.security.sts.client;

/**
 * Configuration for the shared-key (symmetric) keyType.
 */
public class SymmetricKeyTypeConfig extends KeyTypeConfig {

	/**
	 * Whether the requestor supplies entropy for the shared key
	 */
	boolean specifyEntropy;

	public SymmetricKeyTypeConfig() {}

	public boolean isSpecifyEntropy() {
		return specifyEntropy;
	}

	public void setSpecifyEntropy(boolean specifyEntropy) {
		this.specifyEntropy = specifyEntropy;
	}

}
