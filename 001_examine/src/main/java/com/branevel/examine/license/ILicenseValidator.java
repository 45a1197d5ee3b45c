package com.branevel.examine.license;

/**
 * A Validator that can throw in exception if something with the input
 * licence info is awry...
 *
 */
public interface ILicenseValidator {
    /**
     * Validates the input license and throws an exception in case of errors..
     *
     * @param licInfo - The input decoded license properties
     * @throws Exception
     */
    public void validate(final LicenseInfo licInfo) throws Exception;
}
