/*
 * Deep-copies a NonPolicySecurityConfig with beanlib's Hibernate-aware replicator, then clears the
 * ids of the copy, its outbound assertions and their element parts so the copy can be persisted as
 * new rows. Keystores are not copied: a custom transformer returns the same UserKeyStore instance,
 * so the copy shares keystore references with the source. getClonedConfig is the entry point. It
 * calls clone, which returns null for null input, and then walks the copied assertions.
 */
package com.branevel.examine.domain.soap.security;

import com.branevel.examine.domain.i18n.I18nHelper;
import com.branevel.examine.domain.security.keystore.UserKeyStore;
import com.branevel.examine.domain.soap.security.assertions.BaseSecurityAssertion;
import com.branevel.examine.domain.soap.security.assertions.ElementPart;
import com.branevel.examine.domain.soap.security.assertions.EncryptionAssertion;
import com.branevel.examine.domain.soap.security.assertions.SignatureAssertion;
import com.branevel.examine.domain.utils.cloning.IdTransformerFactory;

import java.util.Collection;
import java.util.Set;

import net.sf.beanlib.PropertyInfo;
import net.sf.beanlib.hibernate3.Hibernate3BeanReplicator;
import net.sf.beanlib.spi.BeanTransformerSpi;
import net.sf.beanlib.spi.CustomBeanTransformerSpi;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Manages the cloning of a {@link NonPolicySecurityConfig} object
 *
 */
public class NonPolicySecurityConfigBeanUtilCloner {

    public static final Logger logger = LoggerFactory.getLogger(NonPolicySecurityConfigBeanUtilCloner.class);

    public NonPolicySecurityConfig getClonedConfig(NonPolicySecurityConfig secCfg) {
        // A null result from clone skips all id clearing and is returned as is.
        NonPolicySecurityConfig clonedCfg = clone(secCfg);

        if( clonedCfg != null) {
            // Inbound settings are embedded and have no id, so only the config, its assertions and
            // their element parts need clearing.
            clonedCfg.setId(null);
            OutboundSecurity outsec = clonedCfg.getOutboundSecurity();
            // A missing outbound side or a null assertion set both skip the loop.
            Set<BaseSecurityAssertion> asserts = outsec != null ? outsec.getSecurityAssertions() : null;
            if(asserts != null) {
                for(BaseSecurityAssertion anAssert : asserts) {
                    anAssert.setId(null);
                    // Signature assertions have their parts to sign cleared and encryption
                    // assertions their parts to encrypt; other assertion types lose only their own
                    // id.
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

        if(secCfg != null) {
            Hibernate3BeanReplicator cloner = new Hibernate3BeanReplicator();
            // Custom transformers registered here are consulted while copying:
            // IdTransformerFactory's, plus UserKeyStoreTransformerFactory's, which keeps keystores
            // shared.
            cloner.initCustomTransformerFactory(
                new CustomBeanTransformerSpi.Factory[] {
                    new IdTransformerFactory(),
                    new UserKeyStoreTransformerFactory() });
            logger.debug(I18nHelper.str("cloning.nonpolicysecurityconfig"), secCfg.getName());
            // The whole reachable graph is copied, including the outbound assertion set that
            // getClonedConfig walks afterwards.
            clonedCfg = cloner.deepCopy(secCfg);
        } else {
            logger.warn(I18nHelper.str("error.getting.cloner.instance.could.not.clone.nonpolicysecurityconfig.instance"));
        }

        return clonedCfg;
    }

    /**
     * A null collection is skipped; each part is changed in place inside the copy.
     */
    private void clearElementPartsId(Collection<ElementPart> parts) {
        if(parts !=  null) {
            for(ElementPart part : parts) {
                part.setId(null);
            }
        }
    }

    /**
     * Returns a new transformer each time; the transformer holds no state, so every instance
     * behaves the same.
     */
    public static class UserKeyStoreTransformerFactory implements CustomBeanTransformerSpi.Factory {
        @Override
        public CustomBeanTransformerSpi newCustomBeanTransformer(BeanTransformerSpi contextBeanTransformer) {
            return new UserKeyStoreTransformer();
        }
    }

    public static class UserKeyStoreTransformer implements CustomBeanTransformerSpi {

        @Override
        public boolean isTransformable(Object from, Class<?> toClass, PropertyInfo propertyInfo) {
            // Claims every UserKeyStore value, whatever the property or target class, so the
            // replicator never deep-copies a keystore.
            return from instanceof UserKeyStore;
        }

        @Override
        public <T> T transform(Object in, Class<T> toClass, PropertyInfo propertyInfo) {
            UserKeyStore ks = null;
            if( in instanceof UserKeyStore) {
                ks = (UserKeyStore) in;
            }
            // Returns the input instance itself, not a copy, and returns null when the input is
            // not a UserKeyStore.
            return toClass.cast(ks);
        }
    }
}
