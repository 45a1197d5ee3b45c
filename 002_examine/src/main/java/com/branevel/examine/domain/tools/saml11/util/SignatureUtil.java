/*
 * Loads a user's keystore through the KeyStoreManager bean and builds signing material from it.
 * getKeyStore finds the keystore file from the user name and file name in the UserKeyStore and
 * opens it with the store password. buildKeyInfo puts the certificate stored under an alias into a
 * KeyInfo element, and getSigningCredential wraps a key entry as an X509 credential for the
 * signing code. Both public methods fall back quietly, to an empty KeyInfo or to null, when the
 * keystore cannot be loaded.
 */
package com.branevel.examine.domain.tools.saml11.util;

import com.branevel.examine.config.ConfigUtil;
import com.branevel.examine.domain.i18n.I18nHelper;
import com.branevel.examine.domain.security.keystore.KeyStoreManager;
import com.branevel.examine.domain.security.keystore.KeyStoreUtil;
import com.branevel.examine.domain.security.keystore.UserKeyStore;
import com.branevel.examine.domain.tools.saml11.adapters.AbstractSAMLAdapter;

import java.io.File;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.X509Certificate;

import org.apache.commons.lang.StringUtils;
import org.opensaml.xml.security.credential.Credential;
import org.opensaml.xml.security.keyinfo.KeyInfoHelper;
import org.opensaml.xml.security.x509.KeyStoreX509CredentialAdapter;
import org.opensaml.xml.security.x509.X509Credential;
import org.opensaml.xml.signature.KeyInfo;

/**
 * Performs various signing operations...
 * 
 */
public class SignatureUtil extends AbstractSAMLAdapter
{

    /**
     * @param uks the {@link UserKeyStore} vo which contains the keystore file name and user info
     * @param publicAlias the public key alias (from user keystore) to be added to the certificate output
     * @return the {@link KeyInfo} type containing the contents of the public key
     */
    public KeyInfo buildKeyInfo ( UserKeyStore uks, String publicAlias )
    {
        // The element is created first so the caller always gets a KeyInfo. It stays empty when
        // uks is null, when the keystore cannot be loaded, or when one of the exceptions below is
        // caught.
        KeyInfo keyInfo = getXMLObject(KeyInfo.DEFAULT_ELEMENT_NAME, KeyInfo.class);
        if (uks != null)
        {
            KeyStore ks = getKeyStore(uks);
            if (ks != null)
            {
                try
                {
                    // The cast assumes the alias holds an X.509 certificate.
                    X509Certificate certificate = (X509Certificate) ks.getCertificate(publicAlias);
    
                    // Add certificate to keyinfo elem
                    KeyInfoHelper.addCertificate(keyInfo, certificate);
    
                } catch (KeyStoreException e)
                {
                    log.error(I18nHelper.str("error.getting.certificate.for.alias"), publicAlias);
                } catch (CertificateEncodingException e)
                {
                    log.error(I18nHelper.str("error.adding.certificate.to.keyinfo.element"), e);
                }
            }
        }
        return keyInfo;
    }

    public Credential getSigningCredential ( UserKeyStore uks, String alias, String keyPass )
    {
        KeyStoreX509CredentialAdapter o = null;

        if (uks != null)
        {
            if (StringUtils.isNotEmpty(alias))
            {
                KeyStore ks = getKeyStore(uks);
                if (ks != null)
                {
                    // A null keyPass falls back to the keystore password, so a store whose keys
                    // share the store password needs no separate key password.
                    char[] keyPwd = keyPass != null ? keyPass.toCharArray() : uks.getPassword().toCharArray();
                    // The anonymous subclass makes the adapter report X509Credential as its
                    // credential type.
                    o = new KeyStoreX509CredentialAdapter(ks, alias, keyPwd) {
                        public Class<? extends Credential> getCredentialType ()
                        {
                            return X509Credential.class;
                        }
                    };
                }
            }
        }
        return o;
    }

    /**
     * Returns null when userKs is null, when no KeyStoreManager is available, or when the resolved
     * file is missing; otherwise returns what KeyStoreUtil loads with the store password.
     */
    protected KeyStore getKeyStore ( UserKeyStore userKs )
    {
        KeyStore ks = null;
        if (userKs != null)
        {
            String user = userKs.getUserName();
            String storeFileName = userKs.getKeyStoreFileName();
            String pwd = userKs.getPassword();

            KeyStoreManager ksMgr = getKeystoreManager();
            if (ksMgr != null)
            {
                File file = ksMgr.getKeyStoreFile(user, storeFileName);
                if (file != null && file.exists())
                {
                    ks = KeyStoreUtil.get().getKeyStore(file, pwd.toCharArray());
                }
            }
        }
        return ks;
    }

    /**
     * Looks the manager up through ConfigUtil on every call instead of keeping a reference.
     */
    @Override
    protected KeyStoreManager getKeystoreManager ()
    {
        return ConfigUtil.get().getBean(KeyStoreManager.class);
    }
}
