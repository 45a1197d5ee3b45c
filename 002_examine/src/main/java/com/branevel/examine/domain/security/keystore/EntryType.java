package com.branevel.examine.domain.security.keystore;

/**
 * Enumerates the various entry types that may be stored in a keystore.
 */
public enum EntryType {

	/** Private key entry type */
	PRIVATE_KEY,
	/** Symmetric key entry type */
	SYMMETRIC_KEY,
	/** Trusted certificate entry type */
	TRUSTED_CERT;
}
