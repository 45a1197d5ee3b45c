/*
 * Holds persisted settings for an XMPP server and turns them into a Smack ConnectionConfiguration.
 * getConnectionConfig picks the host-and-port or host-only form, then either switches security off
 * or, with TLS on, points Smack at the client key store and trust store files found through a
 * KeyStoreManager. That manager is not stored with the entity; it is injected or else fetched from
 * the application context each time its getter runs.
 */
package com.branevel.examine.domain.messaging.xmpp;

import com.branevel.examine.config.ConfigUtil;
import com.branevel.examine.domain.i18n.I18nHelper;
import com.branevel.examine.domain.security.keystore.KeyStoreManager;
import com.branevel.examine.domain.security.keystore.KeyStoreUtil;
import com.branevel.examine.domain.security.keystore.UserKeyStore;

import java.io.File;
import java.io.IOException;
import java.security.KeyStore;
import java.text.MessageFormat;

import javax.persistence.Entity;
import javax.persistence.OneToOne;
import javax.persistence.Transient;
import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.callback.UnsupportedCallbackException;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.synyx.hades.domain.AbstractPersistable;

/**
 * Encapsulates information about connecting to an XMPP server. Used to create connections to the XMPP
 * server.
 * 
 */
@Entity
public class JabberConfig extends AbstractPersistable<Long> {
	boolean isConnectOnStartup;
	
	String host;
	
	/**
	 * -1 means no port was set; getConnectionConfig then uses the host-only constructor and leaves
	 * the port choice to Smack.
	 */
	int port = -1;

	String username;
	
	String password;
	
	/**
	 * TLS is on by default; when it is false, getConnectionConfig ignores both key stores.
	 */
	boolean isTLSEnabled = true;
	
	@OneToOne
	UserKeyStore keyStore;
	
	@OneToOne
	UserKeyStore trustStore;
	
	/**
	 * Transient, so it is not persisted and must be set again after the entity is loaded, or else
	 * resolved by getKeyStoreManager.
	 */
	@Transient
	KeyStoreManager keyStoreManager;
	
	/**
	 * Gets a ConnectionConfiguration object used to initiate a connection to an XMPP server.
	 * 
	 * @return connection configuration
	 */
	public ConnectionConfiguration getConnectionConfig() {
		ConnectionConfiguration config = null;
		
		if (getPort() != -1) {
			config = new ConnectionConfiguration(getHost(), getPort());
		} else {
			config = new ConnectionConfiguration(getHost());
		}
		
		// With TLS on but neither store configured, the config keeps Smack's own security
		// defaults.
		if (!isTLSEnabled()) {
			config.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
		} else {
			// KeyStore for client authentication
			if (keyStore != null) {
				File ksFile = getKeyStoreManager().getKeyStoreFile(keyStore.getUserName(), keyStore.getKeyStoreFileName());
				// The key store is opened here only to learn its type; Smack gets the file path
				// and reads the file itself.
				KeyStore ks = KeyStoreUtil.get().getKeyStore(ksFile, keyStore.getPassword().toCharArray());
				
				config.setKeystoreType(ks.getType());
				config.setKeystorePath(ksFile.getAbsolutePath());
				// Smack asks for the key store password through this handler; each
				// PasswordCallback receives the stored password, and other kinds of callback are
				// ignored.
				config.setCallbackHandler(new CallbackHandler() {
					public void handle(Callback[] callbacks) throws IOException, UnsupportedCallbackException {
						if (callbacks != null && callbacks.length > 0) {
							for (Callback cb : callbacks) {
								if (cb instanceof PasswordCallback) {
									PasswordCallback pwCb = (PasswordCallback)cb;
									pwCb.setPassword(keyStore.getPassword().toCharArray());
								}
							}
						}
					}
				});
			}
			
			// TrustStore for SSL
			if (trustStore != null) {
				File tsFile = getKeyStoreManager().getKeyStoreFile(trustStore.getUserName(), trustStore.getKeyStoreFileName());
				KeyStore ts = KeyStoreUtil.get().getKeyStore(tsFile, trustStore.getPassword().toCharArray());
				
				config.setTruststoreType(ts.getType());
				config.setTruststorePath(tsFile.getAbsolutePath());
				// Unlike the key store, whose password is supplied through the callback handler,
				// the trust store password is set directly.
				config.setTruststorePassword(trustStore.getPassword());
			}
		}
		
		return config;
	}
	
	/**
	 * Sets the KeyStoreManager used to locate key stores when connecting to an XMPP server.
	 * 
	 * @param keyStoreManager
	 */
	public void setKeyStoreManager(KeyStoreManager keyStoreManager) {
		this.keyStoreManager = keyStoreManager;
	}
	
	/**
	 * Gets the KeyStoreManager.
	 * 
	 * @return keyStoreManager
	 */
	public KeyStoreManager getKeyStoreManager() {
		// An explicitly set manager wins; otherwise the bean is looked up on every call, so no
		// reference is cached.
		return keyStoreManager != null ? keyStoreManager : ConfigUtil.get().getBean(KeyStoreManager.class);
	}
	
	public boolean isConnectOnStartup() {
		return isConnectOnStartup;
	}

	public void setConnectOnStartup(boolean isAutoLogin) {
		this.isConnectOnStartup = isAutoLogin;
	}

	public String getHost() {
		return host;
	}

	public void setHost(String host) {
		this.host = host;
	}

	public int getPort() {
		return port;
	}

	public void setPort(int port) {
		this.port = port;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public boolean isTLSEnabled() {
		return isTLSEnabled;
	}

	public void setTLSEnabled(boolean serverTLSEnabled) {
		this.isTLSEnabled = serverTLSEnabled;
	}

	public UserKeyStore getKeyStore() {
		return keyStore;
	}

	public void setKeyStore(UserKeyStore clientKeyStore) {
		this.keyStore = clientKeyStore;
	}

	public UserKeyStore getTrustStore() {
		return trustStore;
	}

	public void setTrustStore(UserKeyStore serverTrustStore) {
		this.trustStore = serverTrustStore;
	}

	public String toString() {
		// Fills the localized pattern with host, port, username, the TLS flag and the two store
		// file names, using an empty string for a missing store; the password is not passed.
		return MessageFormat.format(I18nHelper.str("jabberconfig.tostring"), 
			host, port, username, isTLSEnabled, (keyStore != null)?keyStore.getKeyStoreFileName():"", 
				(trustStore != null)?trustStore.getKeyStoreFileName():"");
	}
}
