/*
 * Plain serializable holder for the parts of an X.509 certificate shown to users. It does no
 * parsing itself: each field is set through its setter and read back unchanged.
 */
package com.branevel.examine.domain.security.keystore;

import java.io.Serializable;
import java.math.BigInteger;
import java.util.Date;

/**
 * The displayed fields of an X.509 certificate.
 */
public class CertInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * X.509 version number of the certificate, for example 3 for a v3 certificate.
	 */
	private int version;
	private String subjectDN;
	private String issuerDN;
	/**
	 * BigInteger, because certificate serial numbers can be up to 20 bytes long and would overflow
	 * a long.
	 */
	private BigInteger serialNumber;
	private String sigAlgorithm;
	/**
	 * validFrom and validUntil bound the validity period; both Date objects are stored and
	 * returned as given, not copied.
	 */
	private Date validFrom;
	private Date validUntil;

	public int getVersion() {
		return version;
	}

	public void setVersion(int version) {
		this.version = version;
	}

	public String getSubjectDN() {
		return subjectDN;
	}

	public void setSubjectDN(String subjectDN) {
		this.subjectDN = subjectDN;
	}

	public String getIssuerDN() {
		return issuerDN;
	}

	public void setIssuerDN(String issuerDN) {
		this.issuerDN = issuerDN;
	}

	public BigInteger getSerialNumber() {
		return serialNumber;
	}

	public void setSerialNumber(BigInteger serialNumber) {
		this.serialNumber = serialNumber;
	}

	public String getSigAlgorithm() {
		return sigAlgorithm;
	}

	public void setSigAlgorithm(String sigAlgorithm) {
		this.sigAlgorithm = sigAlgorithm;
	}

	public Date getValidFrom() {
		return validFrom;
	}

	public void setValidFrom(Date validFrom) {
		this.validFrom = validFrom;
	}

	public Date getValidUntil() {
		return validUntil;
	}

	public void setValidUntil(Date validUntil) {
		this.validUntil = validUntil;
	}
}
