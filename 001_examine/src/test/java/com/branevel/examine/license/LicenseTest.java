/*
 * Unit tests of the licence generators, the two validators and LicenseInfo. The generator tests
 * call TestSigningKey.get() first, because it writes the keyring and settings that the generators
 * read from the test classpath. Each of them then decodes the generated licence with the test
 * public key and checks its fields and edition. The validator tests instead build LicenseInfo
 * objects by hand, with dates set relative to now so the results hold on any day the tests run.
 */
package com.branevel.examine.license;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.branevel.examine.util.DateUtil;

import java.io.File;
import java.nio.file.Files;
import java.util.Date;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang.time.DateUtils;
import org.junit.Test;

public class LicenseTest {

    @Test
    public void prodLicenseDecodesToCustomerAndOnlyItsKeyIdPasses() throws Exception {
        // Must run before any generator does, so the keyring and license-gen.properties already
        // exist on the classpath.
        TestSigningKey key = TestSigningKey.get();
        LicenseInfo generated = new ProdLicenseGenerator("Ada Lovelace", "Analytical Ltd", "ada@example.com", "25")
                .generateLicense();

        LicenseInfo decoded = key.decode(generated.getEncodedLicense());
        assertEquals("Ada Lovelace", decoded.getName());
        assertEquals("ada@example.com", decoded.getEmail());
        assertEquals("Analytical Ltd", decoded.getOrganization());
        assertEquals("25", decoded.getConcurrentUsers());
        assertEquals(LicenseEdition.Professional, decoded.getEdition());

        // The decoded licence carries the id of the key that verified it, so a validator built
        // with that id accepts it. One built with any other id, here keyId + 1, must throw.
        new LicenseKeyValidator(key.keyId).validate(decoded);
        assertThrows(RuntimeException.class, () -> new LicenseKeyValidator(key.keyId + 1).validate(decoded));
    }

    @Test
    public void evalGeneratorWritesFifteenDayLicenceFile() throws Exception {
        TestSigningKey key = TestSigningKey.get();
        // A new temporary directory for each run, so a licence file left by an earlier run cannot
        // make the test pass.
        File target = new File(Files.createTempDirectory("eval").toFile(), "license.lic");

        // main takes the version first and the output path second.
        EvalLicenseGenerator.main(new String[] {"2.5", target.getPath()});

        LicenseInfo decoded = key.decode(FileUtils.readFileToString(target));
        assertEquals("2.5", decoded.getVersion());
        assertEquals(LicenseEdition.Evaluation, decoded.getEdition());
        assertEquals(Constants.USERS_UNLIMITED, decoded.getConcurrentUsers());
        // The evaluation window must be exactly 15 days from issue, and DateValidator must accept
        // the freshly written licence.
        assertEquals(15, DateUtil.daysBetween(decoded.getIssueDate(), decoded.getValidDate()));
        new DateValidator().validate(decoded);
    }

    @Test
    public void dateValidatorRejectsExpiredAndFutureIssuedLicences() {
        Date now = new Date();
        LicenseInfo expired = new LicenseInfo();
        // Both dates are offsets from now: this licence ended yesterday, while the next one starts
        // tomorrow, so both fail on whatever day the test runs.
        expired.setIssueDate(DateUtils.addDays(now, -30));
        expired.setValidDate(DateUtils.addDays(now, -1));
        // Only the start of the message is checked, so DateValidator may append details after it.
        assertTrue(assertThrows(RuntimeException.class, () -> new DateValidator().validate(expired))
                .getMessage().startsWith("License has expired!"));

        LicenseInfo future = new LicenseInfo();
        future.setIssueDate(DateUtils.addDays(now, 1));
        future.setValidDate(DateUtils.addDays(now, 30));
        assertTrue(assertThrows(RuntimeException.class, () -> new DateValidator().validate(future))
                .getMessage().contains("Issue Date is later than system time"));
    }

    @Test
    public void licenseInfoPropertiesRoundTrip() {
        LicenseInfo info = new LicenseInfo();
        info.setApplication("Examine");
        info.setVersion("3.1");
        info.setEdition(LicenseEdition.Enterprise);
        info.setName("Grace Hopper");
        info.setEmail("grace@example.com");
        info.setOrganization("Navy");
        info.setConcurrentUsers("7");
        info.setIssueDate(DateUtil.parse("2024-01-02"));
        info.setValidDate(DateUtil.parse("2025-01-02"));

        // The copy is rebuilt from asProperties(), and both the property sets and toString() are
        // compared. This catches a field that is written out but not read back, or the reverse.
        LicenseInfo copy = new LicenseInfo(info.asProperties());
        assertEquals(info.asProperties(), copy.asProperties());
        assertEquals(info.toString(), copy.toString());
    }
}
