package com.branevel.examine.license;

import com.verhas.licensor.License;

import java.io.InputStream;
import java.io.OutputStream;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Encodes and decodes PGP signed licenses.
 *
 */
public class LicenseUtil {
    public static final Logger logger = LoggerFactory.getLogger(LicenseUtil.class);

    /**
     * Loads the secret keyring supplied by the stream input, and sets the input license to encode
     * Encodes a license using a PGP key contained in the input Keyring WITHOUT CLOSING IT!
     * <p/>
     * Will throw out a runtime exception in case of error...
     *
     * @param secKeyStream Secret Key stream for keyring to encode in
     * @param plainTextLicense  Input plain text license properties as as string
     * @param keyId         PGP Key Id or signing
     * @param passwowrd     Secret key password
     * @return Base64 Encoded signed license.
     * @throws Exception In case of any encoding error...
     */
    public static String encode(InputStream secKeyStream, String plainTextLicense, String keyId, byte[] passwowrd) throws Exception {

        // Both inputs are checked before any key work, so a bad call fails without reading the
        // stream.
        if (secKeyStream == null)
            throw new RuntimeException("Secret key ring input is required!");

        if (StringUtils.isEmpty(plainTextLicense))
            throw new RuntimeException("Plain text license input is required");

        License lic = new License();

        // keyId selects which secret key in the ring signs the text.
        lic.loadKey(secKeyStream, keyId);
        lic.setLicense(plainTextLicense);
        // The password bytes become a String again with the platform default charset. This matches
        // the caller's getBytes only when both sides use the same default.
        return lic.encodeLicense(new String(passwowrd));
    }

    /**
     * Calls decode from the verhas api and then
     * dumps the license to output to calling class
     *
     * @param pubKeyRingStream Public keyring stream
     * @param encodedLicense Encoded license
     * @param keyDigest Digest for the signing key
     * @param output Output stream for writing
     * @return Returns a valid license
     * @throws Exception In case there were no valid keys
     */
    public static License decode(InputStream pubKeyRingStream, String encodedLicense, byte[] keyDigest, final OutputStream output) throws Exception {
        License license = new License();
        license.loadKeyRing(pubKeyRingStream, keyDigest);
        license.setLicenseEncoded(encodedLicense);
        // The license is written to output only after verification; an unverified license throws
        // instead. output is not closed here.
        if (license.isVerified()) {
            license.dumpLicense(output);
        } else
            throw new RuntimeException("The license can not be verified.");
        // Only a verified license is ever returned, because the other path throws.
        return license;
    }
}
