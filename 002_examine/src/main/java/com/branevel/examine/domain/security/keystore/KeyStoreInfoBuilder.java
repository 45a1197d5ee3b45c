/*
 * Loads a keystore file through KeyStoreUtil and summarizes it into a KeyStoreInfo. The summary
 * holds file metadata, store type, provider and size, plus one EntryInfo per alias. Each entry is
 * classified as an EntryType, and private-key and trusted-cert entries also get certificate
 * details. Failures are logged and produce a null or partly filled result instead of an exception.
 */
package com.branevel.examine.domain.security.keystore;

import com.branevel.examine.domain.i18n.I18nHelper;

import java.io.File;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Static helper methods and utilities for building and accessing keystore information
 * 
 */
public class KeyStoreInfoBuilder {
	
	private static final Logger logger = LoggerFactory.getLogger(KeyStoreInfoBuilder.class);
	
	/**
	 * Returns null when the file is missing or cannot be loaded. The password must be non-null,
	 * because toCharArray is called on it.
	 */
	public static KeyStoreInfo buildKeyStoreInfo(File ksFile, String password) {
		KeyStoreInfo ksInfo = null;
        if (ksFile.exists()) {
            logger.debug(I18nHelper.str("processing.keystore.0", ksFile.getPath()));
            KeyStore store = KeyStoreUtil.get().getKeyStore(ksFile, password.toCharArray());
            if (store != null) {
                ksInfo = new KeyStoreInfo();
                Date lastModDate = new Date(ksFile.lastModified());
                ksInfo.setLastModifiedDate(lastModDate);
                ksInfo.setKeystoreName(ksFile.getName());
                
                KeyStoreType type = null;
                try {
                	// valueOf needs an exact constant name, so a store type with no matching
                	// KeyStoreType constant leaves the type null rather than failing the build.
                	type = KeyStoreType.valueOf(store.getType());
                } catch(IllegalArgumentException e) {
                	logger.debug(I18nHelper.str("no.keystoretype.with.name.0", store.getType()));
                }
                ksInfo.setKeystoreType(type);
                
                ksInfo.setProviderName(store.getProvider().getName());
                ksInfo.setEntries(getEntryInfos(store));
                try {
                    // If reading the size fails, size stays unset but the rest of the info is
                    // still returned.
                    ksInfo.setSize(store.size());
                } catch (KeyStoreException e) {
                    logger.error(I18nHelper.str("error.occurred.when.getting.size.of.keystore.0", ksFile.getPath()), e);
                }
            } else {
                logger.error(I18nHelper.str("could.not.get.a.keystore.for.the.file.0", ksFile.getAbsolutePath()));
            }
        } else {
            logger.error(I18nHelper.str("cannot.build.keystore.info.because.keystore.file.0.does.not.exist", ksFile.getAbsolutePath()));
        }
		
        return ksInfo;
	}
	
	/**
	 * Never returns null. If alias enumeration throws partway through, the entries gathered so far
	 * are returned.
	 */
	public static List<EntryInfo> getEntryInfos(KeyStore store) {
		List<EntryInfo> entries = new ArrayList<EntryInfo>();
		EntryInfo entry;
		try {
			String alias;
			boolean isKey; 
			Enumeration<String> aliases = store.aliases();
			while(aliases.hasMoreElements()) {
				entry = new EntryInfo();
				alias = aliases.nextElement();
				entry.setAlias(alias);
				entry.setCreatedDate(store.getCreationDate(alias));
				
				// isKeyEntry is true for both private and secret keys, so entryInstanceOf is
				// needed to tell them apart.
				isKey = store.isKeyEntry(alias);
				if(isKey) {
					boolean isPvtKey = store.entryInstanceOf(alias, KeyStore.PrivateKeyEntry.class);
					if(isPvtKey) {
						logger.debug(I18nHelper.str("alias.entry.0.is.a.private.key", alias));
						entry.setType(EntryType.PRIVATE_KEY);
						// For a key entry, getCertificate yields the first certificate of the
						// chain, that is, the key's own certificate.
						entry.setCertInfo(getCertInfoForAlias(store, alias));
					} else {
						// A key entry that is neither private nor secret is still added, but with
						// a null type and no certificate info.
						boolean isSymmKey = store.entryInstanceOf(alias, KeyStore.SecretKeyEntry.class);
						if(isSymmKey) {
							logger.debug(I18nHelper.str("alias.entry.0.is.a.secret.key", alias));
							entry.setType(EntryType.SYMMETRIC_KEY);
						}
					}
				} else {
					// Every entry that is not a key entry is classed as a trusted certificate.
					logger.debug(I18nHelper.str("alias.entry.0.is.a.trusted.certificate", alias));
					entry.setType(EntryType.TRUSTED_CERT);
					entry.setCertInfo(getCertInfoForAlias(store, alias));
				}
				
				entries.add(entry);
			}
		} catch (KeyStoreException e) {
			logger.error(I18nHelper.str("error.occurred.when.getting.aliases.for.keystore"), e);
		}			
		
		return entries;
	}
	
	/**
	 * Reloads the keystore and rebuilds every entry on each call, then matches the alias
	 * case-sensitively. Returns null if the store fails to load or the alias is absent.
	 */
	public static EntryInfo getEntryInfoForAlias(String alias, File ksFile, String storePwd) {
		EntryInfo ei = null;
		KeyStore store = KeyStoreUtil.get().getKeyStore(ksFile, storePwd.toCharArray());		
		if(store != null) {
			List<EntryInfo> infos = getEntryInfos(store);
			if(infos != null && infos.size() > 0) {
				for(EntryInfo info: infos) {
					if(info.getAlias().equals(alias)) {
						ei = info;
						break;
					}
				}
			}
		}			
		return ei;
	}
	
	public static CertInfo getCertInfoForAlias(KeyStore store, String alias) throws KeyStoreException {
		CertInfo certInfo = null;
		// The cast assumes an X.509 certificate; a null certificate yields a null CertInfo.
		X509Certificate cert = (X509Certificate) store.getCertificate(alias);		
		if(cert != null) {
			logger.debug(I18nHelper.str("populating.cert.info.for.alias.0", alias));
			certInfo = new CertInfo();
			certInfo.setIssuerDN(cert.getIssuerDN().toString());
			certInfo.setSerialNumber(cert.getSerialNumber());
			certInfo.setSigAlgorithm(cert.getSigAlgName());
			certInfo.setSubjectDN(cert.getSubjectDN().toString());
			certInfo.setValidFrom(cert.getNotBefore());
			certInfo.setValidUntil(cert.getNotAfter());
			certInfo.setVersion(cert.getVersion());
		}
		return certInfo;
	}
}
