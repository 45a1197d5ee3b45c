package com.branevel.examine.domain.utils;

import com.branevel.examine.config.ConfigUtil;
import com.branevel.examine.domain.i18n.I18nHelper;
import com.branevel.examine.domain.security.keystore.KeyStoreManager;
import com.branevel.examine.domain.security.keystore.KeyStoreUtil;
import com.branevel.examine.domain.security.keystore.UserKeyStore;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.security.KeyStore;
import java.util.Properties;

import org.apache.commons.lang.StringUtils;
import org.apache.ws.security.WSSecurityException;
import org.apache.ws.security.components.crypto.Crypto;
import org.apache.ws.security.components.crypto.CryptoFactory;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A utility class for {@code org.apache.ws.security.components.crypto.Crypto} 
 * related helper methods.
 *
 */
public final class CryptoUtil {

	public static final Logger logger = LoggerFactory.getLogger(CryptoUtil.class);
	
	// ----------------- wss4j constants ----------------

    /**
     * Defines the crypto provider i.e. implementation
     */
	public static final String CRYPTO_PROVIDER = "org.apache.ws.security.crypto.provider";
    
    // ----- keystore properties -----
    
    /**
     * The type of KeyStore used for the default Merlin implementation
     * @see org.apache.ws.security.components.crypto.Merlin
     */
    public final static String CRYPTO_TYPE = "org.apache.ws.security.crypto.merlin.keystore.type";
    
    /**
     * The password for the keystore used for the default Merlin implementation
     * @see org.apache.ws.security.components.crypto.Merlin
     */
    public final static String CRYPTO_PWD = "org.apache.ws.security.crypto.merlin.keystore.password";
    
    /**
     * The alias of the private key in the keystore used for the default Merlin implementation
     * @see org.apache.ws.security.components.crypto.Merlin
     */
    public final static String CRYPTO_ALIAS = "org.apache.ws.security.crypto.merlin.keystore.alias";
    
    /**
     * The location of the keystore used for the default Merlin implementation
     * @see org.apache.ws.security.components.crypto.Merlin
     */
    public final static String CRYPTO_FILE = "org.apache.ws.security.crypto.merlin.file";
    
    /**
     * The default wss4j crypto provider implementation the application is written to support.
     */
    public final static String DEFAULT_CRYPTO_PROVIDER 
    								= "org.apache.ws.security.components.crypto.Merlin";
    
    /**
     * This method retrieves an instance of {@code Crypto} with the given properties.
     * @param cryptoProps controls the configuration of the Crypto instance.
     * @return a new instance of {@code Crypto} based on the given {@code Properties}.
     */
    public static Crypto getCrypto(Properties cryptoProps) {
    
    	// Null when the factory rejects the properties. The cause is only logged.
    	Crypto crypto = null;
		try {
			crypto = CryptoFactory.getInstance(cryptoProps);
		} catch (WSSecurityException e) {
			logger.error(I18nHelper.str("error.creating.crypto.instance.from.given.properties"),
					e);
		}
		
		return crypto;
    }
    
    /**
     * Constructs and retrieves a Properties object that can be passed to 
     * {@link #getCrypto(Properties)} to retrieve a {@linkplain Crypto} instance.
     * @param keyAlias the alias of the private key to populate into the crypto instance. 
     * @param userKeyStore the keystore containing the key referenced by the key alias.
     * @param user the user associated with the current context.
     * @return a Properties object that can be passed to {@link #getCrypto(Properties)} to
     * 			retrieve a {@linkplain Crypto} instance.
     */
    public static Properties getCryptoProperties(String keyAlias, UserKeyStore userKeyStore, String user) {
    	// Null only when userKeyStore is null. In every other failure case an empty Properties is
    	// returned, so callers must check for entries as well as for null.
    	Properties props = null;
    	
    	if (userKeyStore != null) {

    		props = new Properties();
    		KeyStoreManager ksMgr = ConfigUtil.get().getBean(KeyStoreManager.class);
    		
    		String fileName = userKeyStore.getKeyStoreFileName();
    		File ksFile = ksMgr.getKeyStoreFile(user, fileName);
    		if (ksFile != null && ksFile.exists()) {
	    		String pwd = userKeyStore.getPassword();
	    		
				// Loading the store checks that the password opens the file and supplies its type.
				// No property is set if loading fails.
				KeyStore store = KeyStoreUtil.get().getKeyStore(ksFile, pwd.toCharArray());
    			if (store != null) {
    				
    				// An empty or null alias is left out, so the property is absent rather than
    				// blank.
    				if (StringUtils.isNotEmpty(keyAlias)) {
    					props.put(CRYPTO_ALIAS, keyAlias);
    				}
    				
    				props.put(CRYPTO_FILE, ksFile.getPath());
    				props.put(CRYPTO_PROVIDER, DEFAULT_CRYPTO_PROVIDER);
    				props.put(CRYPTO_PWD, pwd);
    				// The type is taken from the loaded store rather than from configuration.
    				props.put(CRYPTO_TYPE, store.getType());
    				
    				if ( logger.isTraceEnabled() ) {
    					try {
	    					ByteArrayOutputStream baos = new ByteArrayOutputStream();
	    					// keep the keystore password out of the log
	    					Properties logProps = new Properties();
	    					// A copy is logged so the password stays in props for the Crypto.
	    					logProps.putAll(props);
	    					logProps.remove(CRYPTO_PWD);
	    					// Properties.store writes a timestamp comment line before the entries,
	    					// and it shows in the trace output.
	    					logProps.store(baos, null);
	    					logger.trace(I18nHelper.str("generated.crypto.properties"), baos.toString());
    					} catch (IOException e) {
    						// A logging failure is only warned about. props is still returned
    						// complete.
    						logger.warn(I18nHelper.str("i.o.error.occurred.when.logging.crypto.properties.to.disk"), 
    								e.getMessage());
    					}
    				}
    			} else {
    				logger.error(I18nHelper.str(
    						"error.building.crypto.could.not.get.keystore.for.file") + ksFile.getPath());
    			}
    		} else {
    			logger.error(I18nHelper.str(
    					"could.not.populate.crypto.because.keystore.file.with.name.0.does.not.exist.for.user.1", 
    					fileName, user));
    		}
    	}
    	
    	return props;
    }
    
}
