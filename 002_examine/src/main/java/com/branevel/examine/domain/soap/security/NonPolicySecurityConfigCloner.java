/*
 * Deep-clones a NonPolicySecurityConfig with a Cloner bean from the application context. It then
 * clears the ids of the copy, its outbound assertions, and their signed or encrypted element
 * parts, so the copy persists as new rows. UserKeyStore is excluded from cloning, so the copy
 * shares keystore instances with the source. clone returns null, with a warning, when the Cloner
 * bean or the input is missing, and getClonedConfig passes that null on.
 */
package com.branevel.examine.domain.soap.security;

import com.rits.cloning.Cloner;
import com.branevel.examine.config.ConfigUtil;
import com.branevel.examine.domain.i18n.I18nHelper;
import com.branevel.examine.domain.security.keystore.UserKeyStore;
import com.branevel.examine.domain.soap.security.assertions.BaseSecurityAssertion;
import com.branevel.examine.domain.soap.security.assertions.ElementPart;
import com.branevel.examine.domain.soap.security.assertions.EncryptionAssertion;
import com.branevel.examine.domain.soap.security.assertions.SignatureAssertion;

import java.util.Collection;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Manages the cloning of a {@link NonPolicySecurityConfig} object
 *
 */
@Deprecated
public class NonPolicySecurityConfigCloner {

    public static final Logger logger = LoggerFactory.getLogger(NonPolicySecurityConfigCloner.class);

    public NonPolicySecurityConfig getClonedConfig(NonPolicySecurityConfig secCfg) {
        // Id clearing follows the same walk over outbound assertions and their element parts as
        // the beanlib-based cloner, and changes only the copy.
        NonPolicySecurityConfig clonedCfg = clone(secCfg);

        if( clonedCfg != null) {
            clonedCfg.setId(null);
            OutboundSecurity outsec = clonedCfg.getOutboundSecurity();
            Set<BaseSecurityAssertion> asserts = outsec != null ? outsec.getSecurityAssertions() : null;
            if(asserts != null) {
                for(BaseSecurityAssertion anAssert : asserts) {
                    anAssert.setId(null);
                    if(anAssert instanceof SignatureAssertion) {
                        SignatureAssertion sigAssert  = (SignatureAssertion) anAssert;
                        clearElementPartsId(sigAssert.getPartsToSign());
                    } else if(anAssert instanceof EncryptionAssertion) {
                        EncryptionAssertion encAssert = (EncryptionAssertion) anAssert;
                        clearElementPartsId(encAssert.getPartsToEncrypt());
                    }
                }
            }
        }

        return clonedCfg;
    }

    protected NonPolicySecurityConfig clone(NonPolicySecurityConfig secCfg) {
        NonPolicySecurityConfig clonedCfg = null;
        // Fetched before the null check on the input, so the bean lookup runs even when secCfg is
        // null.
        Cloner cloner = getCloner();

        if(cloner != null && secCfg != null) {
            // dontClone makes deepClone reuse UserKeyStore references instead of duplicating them,
            // so the copy points at the same keystores.
            cloner.dontClone(UserKeyStore.class);
            logger.debug(I18nHelper.str("cloning.nonpolicysecurityconfig"), secCfg.getName());
            clonedCfg = cloner.deepClone(secCfg);
        } else {
            logger.warn(I18nHelper.str("error.getting.cloner.instance"));
        }

        return clonedCfg;
    }

    /**
     * Looks up the Cloner from the configuration's bean container on every call; protected so a
     * subclass can supply another.
     */
    protected Cloner getCloner() {
        return ConfigUtil.get().getBean(Cloner.class);
    }

    private void clearElementPartsId(Collection<ElementPart> parts) {
        if(parts !=  null) {
            for(ElementPart part : parts) {
                part.setId(null);
            }
        }
    }
}
