/*
 * Builds an OpenSAML SAML 1.1 Assertion from an AssertionInfo and then signs it in place when a
 * keystore and signing alias are supplied. generateAssertion converts the info through
 * AssertionAdapter, and signAssertion then gets a Credential from SignatureUtil and hands it to
 * SignatureHelper. When signing data is missing or no credential can be obtained, only a warning
 * is logged, so the caller still receives an unsigned assertion.
 */
package com.branevel.examine.domain.tools.saml11;

import com.branevel.examine.domain.i18n.I18nHelper;
import com.branevel.examine.domain.security.keystore.UserKeyStore;
import com.branevel.examine.domain.tools.saml11.adapters.AssertionAdapter;
import com.branevel.examine.domain.tools.saml11.util.SignatureHelper;
import com.branevel.examine.domain.tools.saml11.util.SignatureUtil;

import org.apache.commons.lang.StringUtils;
import org.opensaml.saml1.core.Assertion;
import org.opensaml.xml.io.MarshallingException;
import org.opensaml.xml.security.credential.Credential;
import org.opensaml.xml.signature.SignatureException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Generates a SAML 1.1 assertion and signs it when signing information is available
 * <p/>
 */
public class AssertionGenerator {

    public static final Logger log = LoggerFactory.getLogger(AssertionGenerator.class);

    /**
     * Generate an assertion
     *
     * @param assInfo Information required to create an assertion
     * @return Assertion
     */
    public Assertion generateAssertion(AssertionInfo assInfo) throws SignatureException, MarshallingException {
        // Stays null when assInfo is null or the adapter returns null; in both cases signing is
        // skipped and null is returned.
        Assertion assertion = null;
        if (assInfo != null) {
            assertion = new AssertionAdapter().getAssertion(assInfo);
            if (assertion != null) {
                // Signing has to come after building because it works on the finished assertion
                // object; signature and marshalling failures propagate to the caller.
                signAssertion(assertion, assInfo);
            }
        }
        return assertion;
    }

    /**
     * Sign the assertion if the assertion information is valid for signing
     *
     * @param assertion Assertion representation
     * @param assInfo   Information required to sign the assertion
     */
    private void signAssertion(Assertion assertion, AssertionInfo assInfo) throws SignatureException, MarshallingException {

        UserKeyStore uks = assInfo.getKeyStore();
        String keyPwd = assInfo.getKeyPassword();
        String signAlias = assInfo.getSignAlias();

        // A keystore and a non-empty alias are both required, while a null or empty key password
        // is still passed on to SignatureUtil unchecked.
        if ((uks != null) && (StringUtils.isNotEmpty(signAlias))) {

            SignatureUtil sigUtil = new SignatureUtil();
            Credential signingCredential = sigUtil.getSigningCredential(uks, signAlias, keyPwd);

            if (signingCredential != null) {

                log.debug(I18nHelper.str("signing.saml.assertion.using.signing.credential"),
                        signingCredential.getCredentialType().getName());

                SignatureHelper sigHelper = new SignatureHelper();
                sigHelper.signSAMLObject(assertion, signingCredential);
            } else {
                log.warn(I18nHelper.str("could.not.get.signing.credential.for.keystore.and.sign.alias"),
                        uks.getKeyStoreFileName(), signAlias);
            }
        } else {
            log.warn(I18nHelper.str("not.signing.saml.assertion.because.user.keystore.or.signing.alias.is.null"));
        }
    }
}
