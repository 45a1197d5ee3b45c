/*
 * Builds SAML 1.1 assertions from the form beans and checks the serialized XML, the advice and the
 * signature. The Spring context is started once per class because the keystore manager is looked
 * up through ConfigUtil. One test makes an RSA key with the JDK's keytool, stores it as the
 * admin's keystore and signs with it, then validates the signature with a credential from the same
 * store and alias. The other sets no keystore, and its assertion comes back unsigned.
 */
package com.branevel.examine.domain.tools.saml11;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.branevel.examine.TestApp;
import com.branevel.examine.config.ConfigUtil;
import com.branevel.examine.domain.security.keystore.KeyStoreManager;
import com.branevel.examine.domain.security.keystore.UserKeyStore;
import com.branevel.examine.domain.tools.saml11.util.SignatureUtil;
import com.branevel.examine.domain.utils.SAMLUtil;

import java.io.File;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.opensaml.saml1.core.Assertion;
import org.opensaml.xml.signature.SignatureValidator;

/**
 * A SAML 1.1 assertion from the form's beans (subject with confirmation data, advice,
 * attribute statement), signed with a key of a user keystore.
 */
public class AssertionGeneratorTest {

    @BeforeClass
    public static void start() throws Exception {
        // Starts the application context that ConfigUtil.get() reads, and that has to happen
        // before any test asks for a bean.
        TestApp.startContext();
    }

    @AfterClass
    public static void stop() {
        TestApp.stopContext();
    }

    /**
     * Builds the unsigned input both tests share: bearer confirmation with data "data" and one
     * attribute "role" = "admin". The same Subject instance serves as the assertion subject and
     * the attribute statement's subject.
     */
    private static AssertionInfo info() {
        AssertionInfo info = new AssertionInfo();
        info.setId("_a1");
        info.setIssuerName("urn:issuer");
        info.setConditions(new Conditions());
        Subject subject = new Subject();
        subject.setFormat(Subject.Format.Email);
        SubjectConfirmation conf = new SubjectConfirmation();
        conf.getMethods().add(SubjectConfirmation.ConfirmMethod.Bearer);
        conf.setConfirmationData("data");
        subject.setSubjConfirmation(conf);
        info.setSubject(subject);
        AttributeStatement stmt = new AttributeStatement();
        stmt.setSubject(subject);
        Attribute attr = new Attribute("role", "urn:attrs");
        attr.getValues().add("admin");
        stmt.getAttributes().add(attr);
        info.getStatements().add(stmt);
        return info;
    }

    @Test
    public void buildsAndSignsAssertion() throws Exception {
        // A unique temporary name, deleted at once so keytool finds no file there and creates a
        // fresh JKS store.
        File ks = File.createTempFile("saml", ".jks");
        ks.delete();
        // Runs the keytool of the running JDK with the same password for store and key, so one
        // password later opens both.
        Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-keystore",
                ks.getPath(), "-storetype", "JKS", "-storepass", "storepw", "-keypass", "storepw", "-alias", "signer",
                "-keyalg", "RSA", "-dname", "CN=test").redirectErrorStream(true).start();
        // A non-zero exit code means no key was written; stderr is merged into stdout through
        // redirectErrorStream.
        assertEquals(0, p.waitFor());
        KeyStoreManager ksMgr = ConfigUtil.get().getBean(KeyStoreManager.class);
        // Copies the store into the admin's keystores under "saml.jks"; the temporary file is no
        // longer needed after that.
        ksMgr.saveKeyStore(ks, "saml.jks", "storepw", "admin");
        ks.delete();
        UserKeyStore uks = ksMgr.getKeyStoreInfo("admin", "saml.jks").getUserKeyStore();

        AssertionInfo info = info();
        info.setKeyStore(uks);
        info.setSignAlias("signer");
        // With a keystore and a sign alias set, the generator also signs the assertion.
        Assertion assertion = new AssertionGenerator().generateAssertion(info);

        String xml = SAMLUtil.toString(assertion);
        assertTrue(xml, xml.contains("AttributeName=\"role\""));
        // The bearer method is written in its "cm:" prefixed form inside ConfirmationMethod.
        assertTrue(xml, xml.contains("cm:bearer</saml1:ConfirmationMethod>"));
        assertTrue(xml, xml.contains(">data</saml1:SubjectConfirmationData>"));
        // Checks the signature against the credential of the same store and alias; validate throws
        // if the signature does not match.
        new SignatureValidator(new SignatureUtil().getSigningCredential(uks, "signer", null))
                .validate(assertion.getSignature());
    }

    /** Advice carries the given assertion ID references and any-elements. */
    @Test
    public void adviceCarriesIdReferencesAndElements() throws Exception {
        AssertionInfo info = info();
        Advice advice = new Advice();
        advice.getAssertionIdRefs().add("_ref1");
        advice.getAnyElements().add("extra");
        info.setAdvice(advice);
        Assertion assertion = new AssertionGenerator().generateAssertion(info);

        // No keystore was set here, so the assertion carries no signature.
        assertNull(assertion.getSignature());
        assertEquals("_ref1", assertion.getAdvice().getAssertionIDReferences().get(0).getReference());
        // A plain string any-element is written as an xs:string element holding the text.
        assertTrue(SAMLUtil.toString(assertion).contains(">extra</xs:string>"));
    }
}
