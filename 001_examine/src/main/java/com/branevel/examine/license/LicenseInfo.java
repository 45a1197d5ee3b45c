/*
 * Holds one license's fields and converts them to and from java.util.Properties under the key
 * names in Constants. The generators sign the plain-text form, and readers rebuild an object from
 * decoded properties. Both reading constructors go through initFromProperties, which relies on
 * getValue, getDate and getEdition; asPlainText serialises the result of asProperties through
 * Properties.store. Absent keys leave fields null, except edition, which falls back to Evaluation.
 * licenseKeyId and encodedLicense are never part of the properties and change only through their
 * setters.
 */
package com.branevel.examine.license;

import com.branevel.examine.util.DateUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Date;
import java.util.Properties;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Info about the product license: application, version, edition, licensee,
 * concurrent user count and the issue and valid dates.
 * The default user count is "unlimited".
 */

public class LicenseInfo {
    public static final Logger logger = LoggerFactory.getLogger(LicenseInfo.class);
    /**
     * Stays 0 unless setLicenseKeyId is called; LicenseKeyValidator compares it with the expected
     * signing key id.
     */
    private long licenseKeyId;

    String application,version,name,email,organization,concurrentUsers;
    /**
     * Only edition has a field default; every other field stays null until it is set or read from
     * properties.
     */
    LicenseEdition edition=LicenseEdition.Evaluation;
    Date issueDate,validDate;
    String encodedLicense;

    public LicenseInfo() {
    }

    /**
     * Creates license info from a property input stream..
     * The stream must be reasonable - and will be closed by
     * the caller... Will not cause errors to be thrown out..
     *
     * @param propsStream
     */
    public LicenseInfo(InputStream propsStream) {
        // A null stream leaves every field at its default instead of throwing, unlike the
        // Properties constructor.
        if (propsStream != null) {
            Properties licProps = new Properties();
            try {
                licProps.load(propsStream);
                initFromProperties(licProps);
            } catch (IOException e) {
                // A read failure is logged and not thrown; initFromProperties never runs, so the
                // object keeps its default fields.
                logger.error("Error loading license properties from InputStream: {}", e.getMessage());
            }
        }
    }

    /**
     * License properties should never be null.
     *
     * @param licProps Input license properties. Cannot be null
     */
    public LicenseInfo(Properties licProps) {
        initFromProperties(licProps);
    }

    /**
     * Throws IllegalArgumentException on null input; a key absent from props gives a null field,
     * because getValue passes on what getProperty returns.
     */
    private void initFromProperties(Properties props) {
        if (props != null) {
            application = getValue(props, Constants.PROP_KEY_APP);
            name = getValue(props, Constants.PROP_KEY_NAME);
            email = getValue(props, Constants.PROP_KEY_EMAIL);
            organization = getValue(props, Constants.PROP_KEY_ORG);
            concurrentUsers = getValue(props, Constants.PROP_KEY_CONCURRENT_USERS);
            edition = getEdition(props);
            version = getValue(props, Constants.PROP_KEY_VERSION);
            issueDate = getDate(props, Constants.PROP_KEY_ISSUE_DATE);
            validDate = getDate(props, Constants.PROP_KEY_VALID_DATE);
        } else {
            throw new IllegalArgumentException("Input license properties cannot be null! License info not initialized");
        }
    }

    /**
     * Returns the properties of this object...
     *
     * @return Properties that represent this license info
     */
    public Properties asProperties() {
        // setValue turns null fields into empty strings, because Properties is a Hashtable and
        // rejects null values.
        Properties props = new Properties();

        setValue(props, Constants.PROP_KEY_VERSION, version);
        setValue(props, Constants.PROP_KEY_APP, application);
        setValue(props, Constants.PROP_KEY_CONCURRENT_USERS, concurrentUsers);
        setValue(props, Constants.PROP_KEY_EDITION, edition.name());
        setValue(props, Constants.PROP_KEY_NAME, name);
        setValue(props, Constants.PROP_KEY_EMAIL, email);
        setValue(props, Constants.PROP_KEY_ORG, organization);
        // Dates are written through DateUtil.format and read back through DateUtil.parse in
        // getDate, so both must agree on the text format.
        setValue(props, Constants.PROP_KEY_ISSUE_DATE, DateUtil.format(issueDate));
        setValue(props, Constants.PROP_KEY_VALID_DATE, DateUtil.format(validDate));
        return props;
    }

    /**
     * Dumps the raw properties file text output.. This is similar to the contents of the
     * {@link Properties#store(java.io.OutputStream, String)}
     * @return Plain text properties output.
     */
    public String asPlainText() {
        Properties props = asProperties();
        ByteArrayOutputStream baos = new ByteArrayOutputStream();

        try {
            // store writes a header made of an empty comment line and a timestamp comment, so two
            // calls on unchanged fields give different text. Key order follows the Hashtable, not
            // the order of the setValue calls.
            props.store(baos, "");
        } catch (IOException e) {
            logger.error("Error saving license properties as a plain text string", e);
        }

        // If store fails partway, the text written so far is returned, which may be an empty
        // string.
        return baos.toString();
    }

    private Date getDate(Properties props, String key) {
         // Parses the raw value, which is null when the key is missing.
         return DateUtil.parse(getValue(props, key));
    }

    public long getLicenseKeyId() {
        return licenseKeyId;
    }

    public void setLicenseKeyId(long licenseKeyId) {
        this.licenseKeyId = licenseKeyId;
    }

    protected String getValue(Properties licProps, String key) {
         // Returns an empty string only when props is null or key is empty; otherwise an absent
         // key gives null from getProperty.
         return licProps != null && StringUtils.isNotEmpty(key) ? licProps.getProperty(key) : "";
    }

    protected void setValue(Properties props,String key,Object value) {
        props.put(key,value == null ? "" : value);
    }

    private LicenseEdition getEdition(Properties props) {
        LicenseEdition edition = LicenseEdition.Evaluation;
        String editionVal = getValue(props, Constants.PROP_KEY_EDITION);
        // valueOf is case-sensitive and needs an exact constant name: "Professional" matches,
        // while "professional" or "Gold" logs a warning and keeps Evaluation.
        if (StringUtils.isNotEmpty(editionVal))
            try {
                edition = LicenseEdition.valueOf(editionVal);
            } catch (IllegalArgumentException e) {
                logger.warn("Illegal input for 'Edition' key: {}", editionVal);
            }

        return edition;
    }

    public void setApplication(String application) {
        this.application = application;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setOrganization(String organization) {
        this.organization = organization;
    }

    public void setConcurrentUsers(String concurrentUsers) {
        this.concurrentUsers = concurrentUsers;
    }

    public void setEdition(LicenseEdition edition) {
        this.edition = edition;
    }

    public void setIssueDate(Date issueDate) {
        this.issueDate = issueDate;
    }

    public void setValidDate(Date validDate) {
        this.validDate = validDate;
    }

    public void setEncodedLicense(String encodedLicense) {
        this.encodedLicense = encodedLicense;
    }

    public String getApplication() {
        return application;
    }

    public LicenseEdition getEdition() {
        return edition;
    }

    public String getName() {
        return name;
    }

    public String getVersion() {
        return version;
    }

    public String getEmail() {
        return email;
    }

    public String getOrganization() {
        return organization;
    }

    public Date getIssueDate() {
        return issueDate;
    }

    public Date getValidDate() {
        return validDate;
    }

    public String getConcurrentUsers() {
        return concurrentUsers;
    }

    public String getEncodedLicense() {
        return encodedLicense;
    }

    @Override
    public String toString() {
        // Leaves out encodedLicense and licenseKeyId.
        return "LicenseInfo{" + "application='" + application + '\'' + ", version='" + version + '\'' + ", name='" + name + '\'' + ", email='" + email + '\'' + ", organization='" + organization + '\'' + ", concurrentUsers='" + concurrentUsers + '\'' + ", edition=" + edition + ", issueDate=" + issueDate + ", validDate=" + validDate + '}';
    }
}
