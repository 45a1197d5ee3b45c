package com.branevel.examine.license;

import java.util.Calendar;
import java.util.Date;

import org.apache.commons.lang.time.DateUtils;

/**
 * The production license could be for any version of any client app
 * So the param will be reset with the input param
 *
 */
public class ProdLicenseGenerator extends AbstractLicenseGenerator{
    String name;
    String organization;
    String email;
    String userCount;

    public ProdLicenseGenerator(String name, String organization, String email, String userCount) {
        this.name = name;
        this.organization = organization;
        this.email = email;
        this.userCount = userCount;
    }

    @Override
    public LicenseInfo generateLicense() throws Exception {
        LicenseInfo prodLicInfo;
        // Fields that populateLicense does not set, such as application and edition, come from the
        // prod template resource.
        prodLicInfo = new LicenseInfoTemplateProvider().getProdLicenseInfoTemplate();
        populateLicense(prodLicInfo);
        encodeLicense(prodLicInfo);
        return prodLicInfo;
    }

    /**
     * Populates the production license with issue date - current system date along with a one year window for expiry
     *
     * @param licInfo
     */
    private void populateLicense(LicenseInfo licInfo) {
        // The Version system property replaces the template version only when it is set; otherwise
        // the template value stays.
        String ver = System.getProperty(Constants.PROP_KEY_VERSION);
        if (ver != null)
            licInfo.setVersion(ver);

        Date now = Calendar.getInstance().getTime();
        licInfo.setIssueDate(now);
        // One calendar year later at the same time of day, not a fixed 365 days.
        Date endDt = DateUtils.addYears(now, Constants.PROD_DURATION);
        licInfo.setValidDate(endDt);
        licInfo.setName(name);
        licInfo.setEmail(email);
        licInfo.setOrganization(organization);
        licInfo.setConcurrentUsers(userCount);
    }
}
