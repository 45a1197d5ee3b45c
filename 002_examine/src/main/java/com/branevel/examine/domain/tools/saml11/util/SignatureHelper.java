/*
 * Signs SAML objects in place with an OpenSAML credential. The two-argument signSAMLObject reads
 * the signature and canonicalization algorithms from the global security configuration and passes
 * them to the four-argument form. That form builds a Signature element, attaches KeyInfo when one
 * can be generated, marshals the object and then computes the signature. The global OpenSAML
 * Configuration must already be set up, because every step reads from it.
 */
package com.branevel.examine.domain.tools.saml11.util;

import com.branevel.examine.domain.i18n.I18nHelper;
import com.branevel.examine.domain.tools.saml11.adapters.AbstractSAMLAdapter;

import org.opensaml.Configuration;
import org.opensaml.common.SignableSAMLObject;
import org.opensaml.xml.io.MarshallingException;
import org.opensaml.xml.security.SecurityConfiguration;
import org.opensaml.xml.security.credential.Credential;
import org.opensaml.xml.security.keyinfo.KeyInfoGenerator;
import org.opensaml.xml.security.keyinfo.KeyInfoGeneratorFactory;
import org.opensaml.xml.security.keyinfo.KeyInfoGeneratorManager;
import org.opensaml.xml.security.keyinfo.NamedKeyInfoGeneratorManager;
import org.opensaml.xml.signature.KeyInfo;
import org.opensaml.xml.signature.Signature;
import org.opensaml.xml.signature.SignatureException;
import org.opensaml.xml.signature.Signer;

/**
 * A utility class to perform signing operations on a saml 1.1 assertion.
 * 
 */
public final class SignatureHelper extends AbstractSAMLAdapter
{
    public void signSAMLObject ( SignableSAMLObject samlObj, Credential signingCred ) throws MarshallingException,
            SignatureException
    {
        SecurityConfiguration secCfg = Configuration.getGlobalSecurityConfiguration();
        // The configuration picks this URI according to the credential's key type.
        String sigAlgo = secCfg.getSignatureAlgorithmURI(signingCred);
        String c14nAlgo = secCfg.getSignatureCanonicalizationAlgorithm();

        log.debug(I18nHelper.str("using.signature.algorithm.with.canonicalization.algorithm.for.signing.saml.object"), sigAlgo,
            c14nAlgo);
        signSAMLObject(samlObj, signingCred, sigAlgo, c14nAlgo);
    }

    public void signSAMLObject ( SignableSAMLObject samlObj, Credential signingCred, String signAlg, String c14nAlg )
            throws MarshallingException, SignatureException
    {
        Signature sig = getXMLObject(Signature.DEFAULT_ELEMENT_NAME, Signature.class);

        sig.setSignatureAlgorithm(signAlg);
        sig.setCanonicalizationAlgorithm(c14nAlg);
        
        // A null KeyInfo means there is no generator for this credential or generation failed; the
        // signature is then built without KeyInfo instead of failing.
        KeyInfo keyInfo = getKeyInfo(signingCred);
        if (keyInfo != null)
        {
            sig.setKeyInfo(keyInfo);
        }
        
        sig.setSigningCredential(signingCred);

        // Marshalling must come after setSignature and before signObject, because the signer works
        // on the DOM produced here; signing before marshalling leaves nothing to sign.
        samlObj.setSignature(sig);
        Configuration.getMarshallerFactory().getMarshaller(samlObj).marshall(samlObj);

        Signer.signObject(sig);
    }

    /**
     * Uses the default KeyInfo generator manager of the global configuration. Returns null when
     * that manager has no factory for the credential, or when generation throws, which is only
     * logged.
     */
    private static KeyInfo getKeyInfo ( Credential cred )
    {
        KeyInfo keyInfo = null;

        SecurityConfiguration secCfg = Configuration.getGlobalSecurityConfiguration();
        NamedKeyInfoGeneratorManager namedKigm = secCfg.getKeyInfoGeneratorManager();
        KeyInfoGeneratorManager kigm = namedKigm.getDefaultManager();
        KeyInfoGeneratorFactory kigFac = kigm.getFactory(cred);

        if (kigFac != null)
        {
            KeyInfoGenerator kig = kigFac.newInstance();
            try
            {
                keyInfo = kig.generate(cred);
            }
            catch (org.opensaml.xml.security.SecurityException e)
            {
                log.error(I18nHelper.str("error.generating.opensaml.keyinfo.from.given.credential"), e);
            }
        }

        return keyInfo;
    }
}
