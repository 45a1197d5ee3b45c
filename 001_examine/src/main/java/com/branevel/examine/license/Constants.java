/*
 * Property key names and duration values shared by the license code. The PROP_KEY names are the
 * keys LicenseInfo reads and writes, and the durations set the generators' expiry windows.
 */
package com.branevel.examine.license;

/**
 * License constants
 *
 */

public final class Constants {

    public static final String PROP_KEY_APP = "Application",
    PROP_KEY_VERSION = "Version",
    PROP_KEY_EDITION = "Edition", PROP_KEY_NAME = "Name",
    PROP_KEY_EMAIL = "Email", PROP_KEY_ORG = "Organization",
    PROP_KEY_ISSUE_DATE = "Issue-Date",
    PROP_KEY_VALID_DATE = "Valid-Date",
    PROP_KEY_CONCURRENT_USERS = "Concurrent-Users";

    // End Date limited version constants
    public static final String USERS_UNLIMITED = "unlimited";
    /**
     * EVALUATION_DURATION is added as days and PROD_DURATION as years, each by its own generator,
     * so the two numbers are in different units.
     */
    public static final int EVALUATION_DURATION = 15, // 15 days
    PROD_DURATION=1; // 1 year

    public static final String WEB_PATH_SYS_PROP = "web.dir";
}
