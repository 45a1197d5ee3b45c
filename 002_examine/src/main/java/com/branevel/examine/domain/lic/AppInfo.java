package com.branevel.examine.domain.lic;

import java.util.Date;

import javax.persistence.Entity;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

import org.synyx.hades.domain.AbstractPersistable;

/**
 * Installation record: the application version, the start date and the digest of the license it
 * was started with. The table holds a single row, which LicenseManager replaces whenever the
 * license changes.
 */
@Entity
public class AppInfo extends AbstractPersistable<Long> {

    private String version;

    @Temporal(TemporalType.TIMESTAMP)
    private Date startDate;

    /** Base64 form of the SHA-1 digest of the encoded license. */
    private String licDigest;

    public void setVersion(String version) {
        this.version = version;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public void setLicDigest(String licDigest) {
        this.licDigest = licDigest;
    }
}
