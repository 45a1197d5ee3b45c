/*
 * Builds one RSA PGP key per test JVM and shares it through get(), so every test signs and
 * verifies with the same pair. The constructor writes the passphrase-protected secret keyring,
 * plus a license-gen.properties pointing at it, into the directory this class was loaded from. The
 * public keyring stays in memory and is used only by decode(). Because the files are written only
 * once, a test that moves them must put them back.
 */
package com.branevel.examine.license;

import com.verhas.licensor.License;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.security.KeyPairGenerator;
import java.security.Security;
import java.util.Date;

import org.apache.commons.io.FileUtils;
import org.bouncycastle.bcpg.HashAlgorithmTags;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.openpgp.PGPEncryptedData;
import org.bouncycastle.openpgp.PGPKeyPair;
import org.bouncycastle.openpgp.PGPKeyRingGenerator;
import org.bouncycastle.openpgp.PGPPublicKey;
import org.bouncycastle.openpgp.PGPSignature;
import org.bouncycastle.openpgp.operator.PGPDigestCalculator;
import org.bouncycastle.openpgp.operator.jcajce.JcaPGPContentSignerBuilder;
import org.bouncycastle.openpgp.operator.jcajce.JcaPGPDigestCalculatorProviderBuilder;
import org.bouncycastle.openpgp.operator.jcajce.JcaPGPKeyPair;
import org.bouncycastle.openpgp.operator.jcajce.JcePBESecretKeyEncryptorBuilder;

/**
 * Throwaway PGP signing key made at test time: writes the secret keyring and the
 * license-gen.properties that AbstractLicenseGenerator reads into the root of the test classpath
 * (target/test-classes, build output only).
 */
public final class TestSigningKey {
    public static final String KEYRING = "test-secring.gpg";
    private static TestSigningKey instance;

    /**
     * Location this class was loaded from, which is the classpath root of the test classes; tests
     * use it to find the keyring file.
     */
    public final File dir;
    /**
     * PGP id of the generated key; decode() records the verifying key's id on each LicenseInfo,
     * and tests compare that id with this one.
     */
    public final long keyId;
    private final byte[] publicKeyRing;

    private TestSigningKey() throws Exception {
        dir = new File(TestSigningKey.class.getProtectionDomain().getCodeSource().getLocation().toURI());
        Security.addProvider(new BouncyCastleProvider());
        KeyPairGenerator rsa = KeyPairGenerator.getInstance("RSA");
        rsa.initialize(1024);
        PGPKeyPair pair = new JcaPGPKeyPair(PGPPublicKey.RSA_GENERAL, rsa.generateKeyPair(), new Date());
        // This SHA-1 calculator serves both as the keyring checksum and to derive the AES-128 key
        // that protects the secret key under the test passphrase.
        PGPDigestCalculator sha1 = new JcaPGPDigestCalculatorProviderBuilder().build().get(HashAlgorithmTags.SHA1);
        // Self-certifies the user id with an RSA/SHA-256 signature; the same user id string is
        // written below as keyId in license-gen.properties.
        PGPKeyRingGenerator rings = new PGPKeyRingGenerator(PGPSignature.POSITIVE_CERTIFICATION, pair,
                "Test Licences <licences@test.invalid>", sha1, null, null,
                new JcaPGPContentSignerBuilder(PGPPublicKey.RSA_GENERAL, HashAlgorithmTags.SHA256),
                new JcePBESecretKeyEncryptorBuilder(PGPEncryptedData.AES_128, sha1).build("test-pass".toCharArray()));
        keyId = pair.getKeyID();
        publicKeyRing = rings.generatePublicKeyRing().getEncoded();
        FileUtils.writeByteArrayToFile(new File(dir, KEYRING), rings.generateSecretKeyRing().getEncoded());
        // keyPass must equal the passphrase used above, and the leading slash in secKeyRingFile
        // names the file at the classpath root.
        FileUtils.writeStringToFile(new File(dir, "license-gen.properties"),
                "keyId=Test Licences <licences@test.invalid>\nkeyPass=test-pass\nsecKeyRingFile=/" + KEYRING + "\n");
    }

    /**
     * Lazy, synchronized creation: the key and files are made on the first call and reused
     * afterwards, so repeated or concurrent callers never regenerate the key or overwrite the
     * files.
     */
    public static synchronized TestSigningKey get() throws Exception {
        if (instance == null)
            instance = new TestSigningKey();
        return instance;
    }

    /** Decodes through LicenseUtil with the public key, as the licensed application does. */
    public LicenseInfo decode(String encodedLicense) throws Exception {
        ByteArrayOutputStream plain = new ByteArrayOutputStream();
        // LicenseUtil writes the verified licence text into plain and returns the License; that
        // text is parsed below, and the decode key id is copied onto the result.
        License license = LicenseUtil.decode(new ByteArrayInputStream(publicKeyRing), encodedLicense, null, plain);
        LicenseInfo info = new LicenseInfo(new ByteArrayInputStream(plain.toByteArray()));
        info.setLicenseKeyId(license.getDecodeKeyId());
        return info;
    }
}
