package com.branevel.examine.license;

/**
 * Generic Interface for License generation.
 * <p/>
 * Classes that need to generate encoded license information will implement
 * this interface.
 */
public interface ILicenseGenerator {
    /**
     * Returns the populated, signed license. An implementation may return null when its inputs are
     * missing.
     */
    LicenseInfo generateLicense() throws Exception;
}
