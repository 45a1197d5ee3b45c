package com.branevel.examine.domain.policy;

import javax.persistence.Entity;

import org.synyx.hades.domain.AbstractPersistable;

/**
 * Database record of one WS-Policy file stored in a user's policies directory. The file itself
 * is found by the owner's user name and the file name (see PolicyManager).
 */
@Entity
public class PolicyData extends AbstractPersistable<Long> {

	private String userName;

	private String fileName;

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}
}
