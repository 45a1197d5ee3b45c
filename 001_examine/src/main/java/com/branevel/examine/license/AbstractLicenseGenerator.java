package com.branevel.examine.license;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.text.MessageFormat;
import java.util.Properties;

import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A generic abstract license generator base! Will have the ability
 * to encode the license information using configured license keys!
 *
 */
public abstract class AbstractLicenseGenerator implements ILicenseGenerator {
    public static final Logger logger = LoggerFactory.getLogger(AbstractLicenseGenerator.class.getName());

    /**
     * Name of the license gen properties resource - that configures the PGP secret key
     * ring file path, key id and key password.
     *
     * File must exist in the classpath in the root directory!
     */
    public static final String LIC_GEN_PROPS_FILE = "/license-gen.properties";
    public static final String KEY_ID_PROP = "keyId", KEY_PASS_PROP = "keyPass", SEC_KEY_RING_PATH_PROP="secKeyRingFile";

    /**
     * Given the license properties generates an encoded licence information string which contains the plain text display
     * version, followed by the set of crypto bytes signed by the PGP secret key.
     *
     * @param licInfo - Object with license info properties
     * @throws Exception In case of any errors with generation
     */
    protected void encodeLicense(LicenseInfo licInfo) throws Exception {
        String plainTextLicense = licInfo.asPlainText();

        logger.debug("Generating encoded license for plain text license: {}", plainTextLicense);

        String encLic = getEncodedLicense(plainTextLicense);
        licInfo.setEncodedLicense(encLic);
    }

    /**
     * Generates a signed, encoded license file with plain text that has been provided
     *
     * @param plainTextLic Input plain text license
     * @return base64 encoded signed license string
     * @throws Exception If not license information can be encoded
     */
    protected String getEncodedLicense(String plainTextLic) throws Exception {
        String encLic = "";
        // Both streams start as null so the finally block can close whichever ones were opened.
        // Commons IO closeQuietly does nothing on null.
        InputStream propsFis = null, secKeyFis = null;
        try {
            /**
             * Load keyId and keyPass and secret key from classpath resources
             */
            propsFis = getClass().getResourceAsStream(LIC_GEN_PROPS_FILE);
            Properties props = new Properties();
            props.load(propsFis);
            String keyId = props.getProperty(KEY_ID_PROP);
            String keyPass = props.getProperty(KEY_PASS_PROP);
            String secKeyRingFilePath = props.getProperty(SEC_KEY_RING_PATH_PROP);
            if (logger.isTraceEnabled()) {
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                // The key password is left out of the logged properties
                Properties loggedProps = new Properties();
                loggedProps.putAll(props);
                loggedProps.remove(KEY_PASS_PROP);
                loggedProps.store(baos, "");
                logger.trace("License gen properties = {}", baos.toString());
            }

            // The keyring path from the properties is resolved the same way. A value without a
            // leading slash is looked up relative to this package.
            secKeyFis = getClass().getResourceAsStream(secKeyRingFilePath);

            // A missing keyring is reported here with its path, instead of the generic error from
            // LicenseUtil.encode.
            if (secKeyFis == null)
                throw new FileNotFoundException(MessageFormat.format("Could not find pgp secret keyring file in path: {0}", secKeyRingFilePath));

            // encode does not close the keyring stream; the finally block closes it.
            encLic = LicenseUtil.encode(secKeyFis, plainTextLic, keyId, keyPass.getBytes());
            logger.debug("Generated Encoded License: {}", encLic);
        } finally {
            IOUtils.closeQuietly(propsFis);
            IOUtils.closeQuietly(secKeyFis);
        }
        // Any failure above reaches the caller; the finally block only closes the streams.
        return encLic;
    }
}
