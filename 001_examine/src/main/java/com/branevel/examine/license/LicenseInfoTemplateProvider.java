package com.branevel.examine.license;

import java.io.IOException;
import java.util.Properties;

/**
 * Provides template LicenseInfo objects for Eval and Prod licenses
 * by reading the eval and prod properties file!
 *
 */
public class LicenseInfoTemplateProvider {

    /**
     * Both paths start with a slash, so they resolve from the classpath root.
     */
    public static final String PROD_LIC_TEMPLATE_FILE = "/templates/prod-license.properties",
    EVAL_LIC_FILE = "/templates/eval-license.properties";

    public LicenseInfo getProdLicenseInfoTemplate() throws IOException {
        return new LicenseInfo(getLicenseProps(PROD_LIC_TEMPLATE_FILE));
    }

    public LicenseInfo getEvalLicenseInfo() throws IOException {
        return new LicenseInfo(getLicenseProps(EVAL_LIC_FILE));
    }

    private Properties getLicenseProps(String file) throws IOException {
        Properties props = new Properties();
        // When the resource is missing, load receives null and throws NullPointerException, not
        // IOException.
        props.load(getClass().getResourceAsStream(file));
        return props;
    }
}
