package com.branevel.examine.domain.security.keystore;

import java.io.Serializable;
import java.util.Date;

/**
 * One alias of a keystore: its type, creation date and, for private keys and trusted
 * certificates, the certificate details.
 */
public class EntryInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String alias;
	private Date createdDate;
	private EntryType type;
	private CertInfo certInfo;

	public String getAlias() {
		return alias;
	}

	public void setAlias(String alias) {
		this.alias = alias;
	}

	public Date getCreatedDate() {
		return createdDate;
	}

	public void setCreatedDate(Date createdDate) {
		this.createdDate = createdDate;
	}

	public EntryType getType() {
		return type;
	}

	public void setType(EntryType type) {
		this.type = type;
	}

	public CertInfo getCertInfo() {
		return certInfo;
	}

	public void setCertInfo(CertInfo certInfo) {
		this.certInfo = certInfo;
	}
}
