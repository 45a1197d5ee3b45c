package com.branevel.examine.domain.lic;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.branevel.examine.domain.lifecycle.LifecycleEvent;
import com.branevel.examine.domain.lifecycle.LifecycleEventType;
import com.branevel.examine.license.LicenseInfo;
import com.branevel.examine.license.LicenseUtil;
import com.branevel.examine.util.DateUtil;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.security.KeyPairGenerator;
import java.security.Security;
import java.util.Date;
import java.util.Properties;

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
import org.junit.Test;

/**
 * Administration, licence: a pasted licence that is not signed by the product's key is refused and
 * the restricted mode stays. The licence is signed with a throwaway key made here, and the
 * manager is even given that key's public ring, so only the product key check can refuse it.
 */
public class LicenseUpdateTest {

    @Test
    public void licenceSignedByAnotherKeyIsRefusedAndRestrictedModeStays() throws Exception {
        File dir = Files.createTempDirectory("examine-lic").toFile();
        try {
            Security.addProvider(new BouncyCastleProvider());
            KeyPairGenerator rsa = KeyPairGenerator.getInstance("RSA");
            rsa.initialize(1024);
            PGPKeyPair pair = new JcaPGPKeyPair(PGPPublicKey.RSA_GENERAL, rsa.generateKeyPair(), new Date());
            PGPDigestCalculator sha1 = new JcaPGPDigestCalculatorProviderBuilder().build().get(HashAlgorithmTags.SHA1);
            PGPKeyRingGenerator rings = new PGPKeyRingGenerator(PGPSignature.POSITIVE_CERTIFICATION, pair,
                    "Throwaway <throwaway@test.invalid>", sha1, null, null,
                    new JcaPGPContentSignerBuilder(PGPPublicKey.RSA_GENERAL, HashAlgorithmTags.SHA256),
                    new JcePBESecretKeyEncryptorBuilder(PGPEncryptedData.AES_128, sha1).build("pass".toCharArray()));
            final File pubRing = new File(dir, "pubring.gpg");
            FileUtils.writeByteArrayToFile(pubRing, rings.generatePublicKeyRing().getEncoded());
            final File licFile = new File(dir, "license.lic");

            Properties props = new Properties();
            props.setProperty("Application", "Examine");
            props.setProperty("Version", "1.0");
            props.setProperty("Edition", "Evaluation");
            props.setProperty("Name", "Someone");
            props.setProperty("Concurrent-Users", "unlimited");
            props.setProperty("Issue-Date", DateUtil.format(new Date(System.currentTimeMillis() - 86400000L)));
            props.setProperty("Valid-Date", DateUtil.format(new Date(System.currentTimeMillis() + 86400000L * 365)));
            String encLic = LicenseUtil.encode(new ByteArrayInputStream(rings.generateSecretKeyRing().getEncoded()),
                    new LicenseInfo(props).asPlainText(), "Throwaway <throwaway@test.invalid>", "pass".getBytes());

            LicenseManager mgr = new LicenseManager() {
                @Override
                protected File getPubKeyRingFile() {
                    return pubRing;
                }

                @Override
                protected File getLicenseFile() {
                    return licFile;
                }
            };
            // no licence and no stored application info: the start goes into restricted mode
            mgr.handleEvent(new LifecycleEvent(this, LifecycleEventType.STARTUP_EVENT, null, null));
            assertTrue(LicenseManager.isRestrictedMode());

            for (String pasted : new String[] {encLic, "not a licence"}) {
                try {
                    mgr.updateLicense(pasted);
                    fail("a licence not signed by the product key must be refused");
                } catch (Exception expected) {
                    // shown as "License update error"
                }
                assertTrue(LicenseManager.isRestrictedMode());
                assertFalse(licFile.exists());
                assertNull(mgr.getEncodedLicense());
            }
        } finally {
            FileUtils.deleteQuietly(dir);
        }
    }
}
