/*
 * End-to-end test of the licence server. It starts an in-process SMTP server and points the Spring
 * context at it and at a fresh H2 database through system properties, then posts the licence form
 * over HTTP. The success test checks the returned licence, the two mails and the stored row. The
 * failure test hides the keyring and expects an error text with no mail and no row. Both tests
 * share the static context, database and mail server for the whole class, so the failure test
 * compares mail counts with the count taken before its post.
 */
package com.branevel.examine.license.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.branevel.examine.license.LicenseInfo;
import com.branevel.examine.license.TestSigningKey;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.List;

import javax.mail.internet.MimeMessage;

import org.apache.commons.io.IOUtils;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.context.support.ClassPathXmlApplicationContext;

/** The licence server as LicenseApp starts it: the real license-beans.xml, Grizzly, H2, SMTP. */
public class LicenseServerTest {
    /**
     * Bound to a free port on loopback; the chosen port is passed to the context as
     * license.smtp.port.
     */
    static GreenMail smtp;
    static TestSigningKey key;
    static ClassPathXmlApplicationContext ctx;

    @BeforeClass
    public static void start() throws Exception {
        key = TestSigningKey.get();
        smtp = new GreenMail(new ServerSetup(0, "127.0.0.1", ServerSetup.PROTOCOL_SMTP).dynamicPort());
        smtp.setUser("licenses@localhost", "licenses@localhost", "mail-secret"); // from address logs in
        smtp.start();
        // Every system property must be set before the context is built below, so beans created at
        // startup see these values.
        System.setProperty("mail.password", "mail-secret");
        File db = Files.createTempDirectory("licdb").toFile();
        // A new temporary directory on each run gives an empty H2 database, so rows from earlier
        // runs cannot satisfy the lookups.
        System.setProperty("license.db.url", "jdbc:h2:" + db.getAbsolutePath() + "/licenses");
        System.setProperty("license.smtp.port", String.valueOf(smtp.getSmtp().getPort()));
        System.setProperty("license.mail.bcc", "sales@test.invalid");
        // The tests later fetch beans through LicenseApp.getContext(), so the static field is set
        // to this context.
        LicenseApp.ctx = ctx = new ClassPathXmlApplicationContext("classpath:/license-beans.xml");
    }

    @AfterClass
    public static void stop() {
        ctx.close(); // stops Grizzly
        smtp.stop();
    }

    private static String post(String name, String email, String company, String quantity) throws Exception {
        // Server.BASE_URI supplies the port the started server listens on.
        HttpURLConnection con = (HttpURLConnection) new URL("http://127.0.0.1:" + Server.BASE_URI.getPort() + "/license").openConnection();
        con.setDoOutput(true);
        con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        // quantity is appended without encoding, so it must be plain digits.
        String form = "name=" + URLEncoder.encode(name, "UTF-8") + "&email=" + URLEncoder.encode(email, "UTF-8")
                + "&company=" + URLEncoder.encode(company, "UTF-8") + "&quantity=" + quantity;
        try (OutputStream out = con.getOutputStream()) {
            out.write(form.getBytes("UTF-8"));
        }
        // A 200 is expected on both paths; the failure test also gets 200, with the error text as
        // the body.
        assertEquals(200, con.getResponseCode());
        return IOUtils.toString(con.getInputStream(), "UTF-8");
    }

    @Test
    public void formPostGivesLicenceStoresRowAndMailsCustomer() throws Exception {
        String licence = post("Alan Turing", "alan@example.com", "Bletchley Park", "12");

        LicenseInfo decoded = key.decode(licence);
        assertEquals("Alan Turing", decoded.getName());
        assertEquals("alan@example.com", decoded.getEmail());
        assertEquals("Bletchley Park", decoded.getOrganization());
        assertEquals("12", decoded.getConcurrentUsers());

        // the actions run in the background (@Async)
        final LicenseInfoDao dao = LicenseApp.getContext().getBean(LicenseInfoDao.class);
        // Polls every 100 ms, for at most about 10 seconds, until both mails have arrived and the
        // row is visible, since this work finishes after the HTTP answer.
        for (int i = 0; i < 100 && (smtp.getReceivedMessages().length < 2 || dao.findAllLicensesByEmail("alan@example.com").isEmpty()); i++)
            Thread.sleep(100);
        assertEquals(2, smtp.getReceivedMessages().length); // customer and BCC
        // Only the customer's copy is addressed to the example.com domain, so this picks the
        // customer mail rather than the BCC.
        MimeMessage mail = smtp.getReceivedMessagesForDomain("example.com")[0];
        assertEquals("Your Examine licence", mail.getSubject());
        assertTrue(GreenMailUtil.getBody(mail).contains("Dear Alan Turing"));
        // Carriage returns are removed on both sides and the licence is trimmed, since mail
        // transport may change line endings and surrounding whitespace.
        assertTrue(GreenMailUtil.getBody(mail).replace("\r", "").contains(licence.replace("\r", "").trim()));

        List<LicenseInfo> rows = dao.findAllLicensesByEmail("alan@example.com");
        assertEquals(1, rows.size());
        assertEquals("Bletchley Park", rows.get(0).getOrganization());
        // The stored licence must equal, exactly, the text the HTTP answer returned.
        assertEquals(licence, rows.get(0).getEncodedLicense());
    }

    @Test
    public void withoutSigningKeyAnswersErrorStoresAndMailsNothing() throws Exception {
        // Renaming the keyring makes the generator unable to find it. TestSigningKey will not
        // write it again, so the finally block must restore it or later tests lose the key.
        File keyring = new File(key.dir, TestSigningKey.KEYRING), aside = new File(key.dir, "aside.gpg");
        assertTrue(keyring.renameTo(aside));
        try {
            int mailsBefore = smtp.getReceivedMessages().length;
            String answer = post("Mallory", "mallory@example.org", "Nobody", "3");

            // The body is the generator's error message, which names the classpath path taken from
            // license-gen.properties.
            assertEquals("Could not find pgp secret keyring file in path: /" + TestSigningKey.KEYRING, answer);
            // A fixed wait gives any background work time to run before asserting that nothing was
            // mailed or stored.
            Thread.sleep(1000);
            assertEquals(mailsBefore, smtp.getReceivedMessages().length);
            assertTrue(LicenseApp.getContext().getBean(LicenseInfoDao.class).findAllLicensesByEmail("mallory@example.org").isEmpty());
        } finally {
            assertTrue(aside.renameTo(keyring));
        }
    }
}
