package com.branevel.examine.license;

/**
 * Validates that a license was signed with the expected PGP key id.
 *
 */
public class LicenseKeyValidator implements ILicenseValidator {
    long licKeyId;

    /**
     * Only the input key id will be validated against the keyId on the signed license...
     * @param licKeyId The key id of the license
     */
    public LicenseKeyValidator(long licKeyId) {
        this.licKeyId = licKeyId;
    }

    @Override
    public void validate(LicenseInfo licInfo) throws Exception {
        // A license whose key id was never set holds 0, so it passes only a validator built with
        // 0.
        if (licInfo.getLicenseKeyId() != licKeyId)
            throw new RuntimeException("Key id of license is not the same " +
                    "as the original signing license key id!");
    }
}
