/*
 * Serializable summary of a user's keystore file, filled through its setters and read back
 * unchanged. It only carries data for display, while the stored record it was built from is kept
 * in the referenced UserKeyStore.
 */
package com.branevel.examine.domain.security.keystore;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

/**
 * Describes one keystore file of a user: its name, type, provider, entries, size and the time it
 * was last modified, together with the UserKeyStore row it was built from.
 */
public class KeyStoreInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String keystoreName;
	private KeyStoreType keystoreType;
	private String providerName;
	/**
	 * One EntryInfo per alias. The list is kept exactly as passed to setEntries, not copied, and
	 * stays null until set.
	 */
	private List<EntryInfo> entries;
	private int size;
	private Date lastModifiedDate;
	/**
	 * The stored keystore record this summary describes, so callers can go from the displayed info
	 * back to that record.
	 */
	private UserKeyStore userKeyStore;

	public String getKeystoreName() {
		return keystoreName;
	}

	public void setKeystoreName(String keystoreName) {
		this.keystoreName = keystoreName;
	}

	public KeyStoreType getKeystoreType() {
		return keystoreType;
	}

	public void setKeystoreType(KeyStoreType keystoreType) {
		this.keystoreType = keystoreType;
	}

	public String getProviderName() {
		return providerName;
	}

	public void setProviderName(String providerName) {
		this.providerName = providerName;
	}

	public List<EntryInfo> getEntries() {
		return entries;
	}

	public void setEntries(List<EntryInfo> entries) {
		this.entries = entries;
	}

	public int getSize() {
		return size;
	}

	public void setSize(int size) {
		this.size = size;
	}

	public Date getLastModifiedDate() {
		return lastModifiedDate;
	}

	public void setLastModifiedDate(Date lastModifiedDate) {
		this.lastModifiedDate = lastModifiedDate;
	}

	public UserKeyStore getUserKeyStore() {
		return userKeyStore;
	}

	public void setUserKeyStore(UserKeyStore userKeyStore) {
		this.userKeyStore = userKeyStore;
	}
}
