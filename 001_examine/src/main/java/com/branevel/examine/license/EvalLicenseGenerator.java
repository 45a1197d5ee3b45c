/*
 * Builds an evaluation license from the eval template and stamps it with a version, the current
 * time as issue date, a 15-day expiry and unlimited users. It then signs the license through the
 * base class and writes the encoded text to a file. execute takes the version and target path
 * either from two command-line arguments or from system properties, then calls generateLicense and
 * writeLicenseToTargetFile in that order. Both setters must run before generateLicense, because it
 * returns null when either value is missing.
 */
package com.branevel.examine.license;

import java.io.File;
import java.io.IOException;
import java.net.URISyntaxException;
import java.util.Calendar;
import java.util.Date;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang.time.DateUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import scriptella.util.StringUtils;

/**
 * Generates an evaluation license for a version and writes it to a target file.
 *
 * 
 */
public class EvalLicenseGenerator extends AbstractLicenseGenerator {

    public static final String TARGET_FILE_PROP = "targetFile";
    public static final Logger logger = LoggerFactory.getLogger(EvalLicenseGenerator.class);
    File targetFile;
    String version;

    public static void main(String[] args) throws Exception {
        new EvalLicenseGenerator().execute(args);
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void setTargetFile(File targetFile) {
        this.targetFile = targetFile;
        logger.debug("Target license file path = {}", targetFile.getAbsolutePath());
    }

    public void setTargetFilePath(String absFilePath) {
        setTargetFile(new File(absFilePath));
    }

    protected void execute(String[] args) throws Exception {
        String targetFilePath;
        String ver;

        // Exactly two arguments are read as version, then path; any other count, including none,
        // falls back to the targetFile and Version system properties.
        if (args != null && args.length == 2) {
            setVersion(args[0]);
            setTargetFilePath(args[1]);
        } else {
            targetFilePath = System.getProperty(TARGET_FILE_PROP);
            ver = System.getProperty(Constants.PROP_KEY_VERSION);
            setTargetFilePath(targetFilePath);
            setVersion(ver);
        }
        logger.debug("Running Evaluation License Generator..");
        LicenseInfo licInfo = generateLicense();

        if (licInfo != null) {
            logger.debug("Writing license information to target file: {}", targetFile.getAbsolutePath());
            writeLicenseToTargetFile(licInfo.getEncodedLicense());
        } else {
            logger.error("License generation failed!");
        }
    }

    public void writeLicenseToTargetFile(final String encLic) throws URISyntaxException, IOException {

        // Commons IO replaces any existing file content and writes with the platform default
        // encoding.
        FileUtils.writeStringToFile(targetFile, encLic);
        logger.info("Successfully wrote evaluation license to file: {}", targetFile.getAbsolutePath());
    }

    @Override
    public LicenseInfo generateLicense() throws Exception {
        LicenseInfo evalLicInfo = null;
        // A null target file, or a null or empty version, skips template loading and encoding and
        // returns null, which execute logs as a failure.
        if (targetFile != null && !StringUtils.isEmpty(version)) {
            evalLicInfo = new LicenseInfoTemplateProvider().getEvalLicenseInfo();
            populateLicense(evalLicInfo);
            encodeLicense(evalLicInfo);
        } else
            logger.error("Version and License file target absolute path must be specified to generate Evaluation License! ");

        return evalLicInfo;
    }

    /**
     * Populates the evaluation license with issue date - current system date along with a 15 day window for expiry
     *
     * @param licInfo
     */
    private void populateLicense(LicenseInfo licInfo) {
        licInfo.setVersion(version == null ? "" : version);
        Date now = Calendar.getInstance().getTime();
        licInfo.setIssueDate(now);
        // The expiry keeps the issue time of day: a license issued at noon on day 1 of a month is
        // valid until noon on day 16.
        Date endDt = DateUtils.addDays(now, Constants.EVALUATION_DURATION);
        licInfo.setValidDate(endDt);
        licInfo.setConcurrentUsers(Constants.USERS_UNLIMITED);
    }
}
