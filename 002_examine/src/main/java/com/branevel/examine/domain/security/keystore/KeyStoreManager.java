/*
 * Manages per-user keystore files on disk together with their database records (user, file name,
 * password), which are reached through KeyStoreDao. Files live under baseDir/<user>/keystores, and
 * a record found by file name and user supplies the password that KeyStoreUtil needs to open the
 * file. Operations that touch both sides act on the file first and change the record only after
 * the disk step succeeds. Exports write into a "temp" folder under the current user's directory
 * and return that file. getKeyStoreFile, saveKeyStoreFile, renameKeyStore and the exports resolve
 * caller names through resolveInDir, which rejects names that escape the target directory.
 */
package com.branevel.examine.domain.security.keystore;

import com.branevel.examine.config.ConfigUtil;
import com.branevel.examine.domain.dao.KeyStoreDao;
import com.branevel.examine.domain.i18n.I18nHelper;
import com.branevel.examine.domain.users.UserService;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.security.Key;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringUtils;
import org.bouncycastle.openssl.PEMWriter;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;

@Component
public class KeyStoreManager {
	/**
	 * Name of the subdirectory under each user's directory that holds that user's keystore files.
	 */
	public static final String KEYSTORES_DIR = "keystores";

	@Autowired
	private KeyStoreDao	ksDao;
	
	static final Logger logger=LoggerFactory.getLogger(KeyStoreManager.class);

	/**
	 * Retrieves all keystores for the given user using the given info in 
	 * {@link UserKeyStore} entries.
	 * @param user
	 * @return
	 */
	public List<KeyStoreInfo> getKeyStoresForUser(String user){
		// Stays null, not empty, when the user is empty, the DAO is unset or no records exist. A
		// non-null list can still be empty if none of the records' files can be found or built.
		List<KeyStoreInfo> keystores=null;
		logger.debug(I18nHelper.str("looking.up.keystores.for.user.0",user));
		if(StringUtils.isNotEmpty(user) && ksDao!=null){
			List<UserKeyStore> storeList=ksDao.findByUserName(user);
			if(storeList!=null && storeList.size()>0){
				keystores=new ArrayList<KeyStoreInfo>();
				logger.debug(I18nHelper.str("got.0.keystores.for.user.1",storeList.size(),user));
				File userKeyStoreDir=getUserKeyStoreDir(user);
				logger.debug(I18nHelper.str("user.0.keystore.dir.1",user,userKeyStoreDir.getAbsolutePath()));
				for(UserKeyStore userKS:storeList){
					String fname=userKS.getKeyStoreFileName();
					File ksFile=new File(userKeyStoreDir,fname);
					// A record whose file is missing on disk is skipped without a warning, so the
					// list can be shorter than the record count.
					if(ksFile.exists()){
						KeyStoreInfo ksInfo=KeyStoreInfoBuilder.buildKeyStoreInfo(ksFile,userKS.getPassword());
						// A null from the builder also drops the entry.
						if(ksInfo!=null){							
							// Attaches the record so callers can reach its stored password and
							// file name from the info object.
							ksInfo.setUserKeyStore(userKS);
							keystores.add(ksInfo);
						}
					} 
				}
			}
		}
		return keystores;
	}

	/**
	 * Single-store variant of getKeyStoresForUser. Returns null when the user is empty, the DAO is
	 * unset, no record matches, the file is missing (logged as a warning) or the builder returns
	 * null.
	 */
	public KeyStoreInfo getKeyStoreInfo(String user, String keyStoreName) {
		KeyStoreInfo ksInfo=null;
		if(StringUtils.isNotEmpty(user) && ksDao!=null){
			UserKeyStore userKS=ksDao.findByKeyStoreFileNameAndUserName(keyStoreName, user);
			if(userKS!=null){
				File userKeyStoreDir=getUserKeyStoreDir(user);
				logger.debug(I18nHelper.str("user.0.keystore.dir.11",user,userKeyStoreDir.getAbsolutePath()));
				String fname=userKS.getKeyStoreFileName();
				File ksFile=new File(userKeyStoreDir,fname);
				if(ksFile.exists()){
					ksInfo=KeyStoreInfoBuilder.buildKeyStoreInfo(ksFile,userKS.getPassword());
					if(ksInfo!=null)
						ksInfo.setUserKeyStore(userKS);
				} else {
					logger.warn(I18nHelper.str("keystore.file.0.does.not.exist",ksFile.getPath()));
				}
			}
		}
		return ksInfo;
	}
	
	/**
	 * Builds baseDir/<user>/keystores and creates it with its parents on first use. A failed
	 * mkdirs is only logged, so the returned directory may not exist. Example: base /data and user
	 * alice give /data/alice/keystores.
	 */
	public File getUserKeyStoreDir(String user){
		File baseDir=getBaseDir();
		File userDir=new File(baseDir,user);
		File ksDir=new File(userDir,KEYSTORES_DIR);
		if(!ksDir.exists()){
			boolean isCreated=ksDir.mkdirs();
			if(!isCreated)
				logger.error(I18nHelper.str("error.creating.keystores.dir"),ksDir.getAbsolutePath());
		}
		logger.debug(I18nHelper.str("returning.user.keystore.dir"),ksDir.getAbsolutePath());
		return ksDir;
	}
	
	/**
	 * Throws IllegalArgumentException when the name escapes the user's keystore directory, for
	 * example "../x".
	 */
	public File getKeyStoreFile(String user, String keystoreName){
		File userKeyStoreDir=getUserKeyStoreDir(user);
		return resolveInDir(userKeyStoreDir,keystoreName);
	}
	
	/**
	 * Copies the file before writing the record, so a failed copy leaves the database untouched. A
	 * database failure rolls back the record but not the file that was already copied.
	 */
	@Transactional
	public void saveKeyStore(File ksFile, String fileName, String ksPwd, String user) 
		throws Exception{
		saveKeyStoreFile(ksFile,fileName,user);
		saveUserKeyStoreInDB(fileName,ksPwd,user);
	}
	
	protected void saveKeyStoreFile(File ksFile, String fileName, String user) 
		throws IOException{
		File ksDir=getUserKeyStoreDir(user);
		File destFile=resolveInDir(ksDir,fileName);
		logger.debug(I18nHelper.str("copying.given.keystore.file.0.to.destination.file.1",
				ksFile.getAbsolutePath(),destFile.getAbsolutePath()));
		// FileUtils.copyFile overwrites an existing file of the same name.
		FileUtils.copyFile(ksFile,destFile);
	}

	/**
	 * Deletes any existing record for the same file name and user before inserting, so this path
	 * leaves one record per pair. Returns null and writes nothing when the DAO is unset.
	 */
	protected UserKeyStore saveUserKeyStoreInDB(String fileName, String ksPwd, String user){
		UserKeyStore uks=null;
		if(ksDao!=null){
			UserKeyStore store=ksDao.findByKeyStoreFileNameAndUserName(fileName,user);
			if(store!=null){
				logger.debug(I18nHelper.str("existing.entry.found.for.file.name.0.deleting.it",fileName));
				ksDao.delete(store);
				logger.debug(I18nHelper.str("deleted.existing.entry"));
			}
			// The password is replaced by a fixed mask in the trace message.
			logger.trace(I18nHelper.str("creating.userkeystore.instance.user.0.file.name.1.password.2",user,fileName,"********"));
			uks=new UserKeyStore(user,fileName,ksPwd);
			// saveAndFlush pushes the insert immediately, so later queries in the same transaction
			// see the row.
			ksDao.saveAndFlush(uks);
			logger.debug(I18nHelper.str("saved.keystore.info.in.db.for.user.0",user));
		} else {
			logger.error(I18nHelper.str("could.not.save.keystore.entry.in.db.because.dao.is.null"));
		}
		return uks;
	}
	
	/**
	 * Writes only the database record; no file is copied.
	 */
	@Transactional
	public UserKeyStore saveUserKeyStore(String fileName, String ksPwd, String user){
		return saveUserKeyStoreInDB(fileName, ksPwd, user);
	}

	/**
	 * Removes only the record; the file stays on disk until deleteKeyStoreFile runs. A missing
	 * record is logged, not thrown, and an unset DAO makes this a no-op.
	 */
	@Transactional
	public void deleteKeyStore(String user, String fileName) {
		if(ksDao!=null){
			UserKeyStore ks=ksDao.findByKeyStoreFileNameAndUserName(fileName,user);
			if(ks!=null){
				logger.debug(I18nHelper.str("deleting.userkeystore.entity.from.db.for.filename.0.and.for.user.1",
						fileName,user));
				ksDao.delete(ks);
			} else {
				logger.warn(I18nHelper.str("could.not.find.a.userkeystore.entry.for.filename.0.and.user.1",
						fileName,user));
			}
		}
	}

	/**
	 * Removes only the file. A missing file or a failed delete is logged as a warning, not thrown.
	 */
	public void deleteKeyStoreFile(String user, String fileName) {
		File ksFile=getKeyStoreFile(user, fileName);
		if(ksFile!=null && ksFile.exists()){
			logger.debug(I18nHelper.str("deleting.keystore.0.from.disk",ksFile.getPath()));
			boolean isDeleted=ksFile.delete();
			if(!isDeleted){
				logger.warn(I18nHelper.str("could.not.delete.file.0",ksFile.getAbsolutePath()));
			}
		} else {
			logger.warn(I18nHelper.str("could.not.get.keystore.0.for.user.1",fileName,user));
		}
	}
	
	@Transactional
	public void renameKeyStore(String user, String fileName, String newName) 
		throws Exception{
		File ksFile=getKeyStoreFile(user, fileName);
		if(ksFile!=null && ksFile.exists()){
			logger.debug(I18nHelper.str("renaming.keystore.0",ksFile.getPath()));
			File dir=ksFile.getParentFile();
			File newFile=resolveInDir(dir,newName);
			// An existing target short-circuits renameTo and counts as failure, so no file is ever
			// overwritten.
			boolean isRenamed=!newFile.exists() && ksFile.renameTo(newFile);
			if(!isRenamed){
				logger.warn(I18nHelper.str("could.not.rename.file.0.to.file.1",ksFile.getAbsolutePath(),newFile.getAbsolutePath()));
				// Thrown before any database change, so the record keeps the old name.
				throw new RuntimeException(MessageFormat.format(I18nHelper.str("could.not.rename.file.0.to.file.1.please.specify.a.different.name"),fileName,
						newName));
			} else {
				if(ksDao!=null){
					logger.debug(I18nHelper.str("updating.userkeystore.entity.file.name.from.0.to.1",fileName,newName));
					// The record is renamed only after the disk rename succeeded, keeping the file
					// name and the record in step.
					ksDao.updateKeyStoreFileName(fileName, newName, user);
				}
			}
		} else {
			// A missing source file is only logged; the caller gets no exception.
			logger.warn(I18nHelper.str("could.not.get.keystore.0.for.user.1",fileName,user));
		}
	}
	
	/**
	 * Opens the keystore with the stored password, re-saves it under newPwd, then writes newPwd to
	 * the record. Every failure, including a missing file or record, reaches the caller as a
	 * RuntimeException.
	 */
	@Transactional
	public void changeKeyStorePassword(String user, String fileName, String newPwd){
		File ksFile=getKeyStoreFile(user, fileName);
		try {
			if(ksFile!=null && ksFile.exists()){
				UserKeyStore uks=ksDao.findByKeyStoreFileNameAndUserName(fileName, user);
				if(uks!=null){
					KeyStore store=KeyStoreUtil.get().getKeyStore(ksFile, uks.getPassword().toCharArray());
					if(store!=null){
						// The record is updated only when the save reports success.
						boolean isSaved=KeyStoreUtil.get().saveKeyStore(ksFile, store, newPwd);
						if(isSaved){
							ksDao.updateKeyStorePassword(newPwd, fileName, user);
						} else {
							throw new IOException(I18nHelper.str("error.saving.updated.keystore.as.file.0",ksFile.getAbsolutePath()));
						}
					} else {
						String err=I18nHelper.str("could.not.get.a.keystore.instance.for.file.0",ksFile.getAbsolutePath());
						throw new IOException(err);
					}
				} else {
					String err=I18nHelper.str("could.not.find.an.userkeystore.entry.in.db.for.user.0.and.filename.1",user,fileName);
					throw new IOException(err);
				}
			} else {
				String err=I18nHelper.str("could.not.get.keystore.0.for.user.1",fileName,user);
				throw new IOException(err);
			}
		} catch (Exception e) {
			String err=I18nHelper.str("error.encountered.while.changing.password.0",e.getMessage());
			throw new RuntimeException(err);
		}
	}

	/**
	 * Loads the store with its stored password, adds the certificate under alias and saves it with
	 * the same password. A missing file throws. A missing record or a null store returns silently.
	 * A null or missing cert file re-saves the store unchanged.
	 */
	@Transactional(readOnly=true)
	public void importCertificate(String keyStoreName, String alias, File certFile, String user) {
		File ksFile=getKeyStoreFile(user, keyStoreName);
		try {
			if(ksFile!=null && ksFile.exists()){
				UserKeyStore uks=ksDao.findByKeyStoreFileNameAndUserName(keyStoreName, user);
				if(uks!=null){
					KeyStore store=KeyStoreUtil.get().getKeyStore(ksFile, uks.getPassword().toCharArray());
					if(store!=null){
						logger.debug(I18nHelper.str("importing.certificate.with.alias.0.into.keystore.1",
								alias,keyStoreName));
						java.security.cert.Certificate certificate=getCertificateFromFile(certFile);
						if(certificate!=null){
							// KeyStore overwrites an existing trusted-certificate entry with this
							// alias and throws KeyStoreException if the alias names a key entry.
							store.setCertificateEntry(alias, certificate);
						}
						KeyStoreUtil.get().saveKeyStore(ksFile, store, uks.getPassword());
					}
				}
			} else {
				throw new IOException(MessageFormat.format(I18nHelper.str("could.not.find.keystore.file.0.for.user.1"), keyStoreName, user));
			}
		} catch (Exception e) {
			logger.error(I18nHelper.str("cert.import.error"), e);
			throw new RuntimeException(MessageFormat.format(I18nHelper.str("error.importing.certificate.into.keystore.0"),
					keyStoreName),e);
		}
	}
	
	/**
	 * Returns null when the file is null or missing. Otherwise parses one certificate with the
	 * X.509 factory, which accepts DER or PEM input. Closing fis in finally also releases the
	 * buffered wrapper.
	 */
	private java.security.cert.Certificate getCertificateFromFile(File certFile) 
		throws Exception{
		java.security.cert.Certificate cert=null;
		FileInputStream fis=null;
		try {
			if(certFile!=null && certFile.exists()){
				fis=new FileInputStream(certFile);
				BufferedInputStream bis = new BufferedInputStream(fis);
				CertificateFactory certFac = CertificateFactory.getInstance("X.509");
				cert = certFac.generateCertificate(bis);
				logger.trace(I18nHelper.str("generated.certificate.n.0",cert.toString()));
			}
		} finally {
			if(fis!=null)
				fis.close();
		}
		return cert;
	}

	/**
	 * Writes the certificate for alias to temp/<alias>.cer, with isBinary choosing the format in
	 * CertificateUtils. Returns null when the file, the record, the store or the alias is missing.
	 */
	@Transactional(readOnly=true)
	public File exportCertificate(String alias, boolean isBinary, String user, String keyStoreName) throws Exception {
		File tmpCertFile=null;
		File ksFile=getKeyStoreFile(user, keyStoreName);
		try {
			if(ksFile!=null && ksFile.exists()){
				UserKeyStore uks=ksDao.findByKeyStoreFileNameAndUserName(keyStoreName, user);
				if(uks!=null){
					KeyStore store=KeyStoreUtil.get().getKeyStore(ksFile, uks.getPassword().toCharArray());
					if(store!=null){
						java.security.cert.Certificate cert=store.getCertificate(alias);
						if(cert!=null){
							// The temp folder comes from UserService's current user directory, not
							// from the user argument.
							File tmpDir=new File(getUserDir(),"temp");
							if(!tmpDir.exists())
								tmpDir.mkdir();
							tmpCertFile=resolveInDir(tmpDir,alias+".cer");
							// Removes an earlier export of the same alias before writing.
							if(tmpCertFile.exists())
								tmpCertFile.delete();
							CertificateUtils.exportCertificate(cert, tmpCertFile, isBinary);
							logger.debug(MessageFormat.format(I18nHelper.str("export.alias.0.x.509.certificate.in.file.1"),alias,tmpCertFile.getPath()));
						} 
					} 
				}
			}
		} catch(Exception e){
			// Logs the cause when there is one, but rethrows the original exception unchanged.
			Throwable cause=e.getCause();
			logger.error(e.getMessage(), cause!=null?cause:e);
			throw e;
		}
		return tmpCertFile;
	}

	/**
	 * Removes the alias and rewrites the whole store file with the stored password. A missing
	 * file, record or store each throw; a KeyStoreException from the delete is wrapped in a
	 * RuntimeException.
	 */
	@Transactional(readOnly=true)
	public void deleteKeyStoreEntry(String alias, String user, String storeName) throws Exception {
		File ksFile=getKeyStoreFile(user, storeName);
		if(ksFile.exists()){
			UserKeyStore uks=ksDao.findByKeyStoreFileNameAndUserName(storeName, user);
			if(uks!=null){
				KeyStore store=KeyStoreUtil.get().getKeyStore(ksFile, uks.getPassword().toCharArray());
				if(store!=null){
					try {
						logger.debug(I18nHelper.str("deleting.keystore.entry.with.alias"),alias);
						store.deleteEntry(alias);
						logger.debug(I18nHelper.str("re.saving.keystore.after.deleting.entry"),alias);
						saveKeyStoreToFile(ksFile, store, uks.getPassword().toCharArray());
					} catch (KeyStoreException e) {
						String errMsg=I18nHelper.str("error.deleting.keystore.entry.0",alias);
						logger.error(errMsg,e);
						throw new RuntimeException(errMsg,e);
					}
				} else {
					throw new IOException("Could not build keystore from file "+ksFile.getPath());
				}
			} else {
				throw new RuntimeException("Could not find a UserKeyStore entry for store name "+storeName);
			}
		} else {
			throw new IOException("Could not find keystore file with name "+storeName);
		}
	}

	/**
	 * Overwrites ksFile with the serialized store. The stream is closed quietly even when store()
	 * throws, so store()'s own exception is the one that propagates.
	 */
	public void saveKeyStoreToFile(File ksFile, 
			KeyStore store, 
			char[] ksPwd) 
		throws KeyStoreException, 
			IOException, 
			NoSuchAlgorithmException,
			CertificateException{
		FileOutputStream fos=null;
		try {
			fos=new FileOutputStream(ksFile);
			store.store(fos, ksPwd);
		} finally {
			IOUtils.closeQuietly(fos);
		}
	}

	/**
	 * Builds temp/<alias>.pem holding the private key followed by every certificate in its chain.
	 * The key password falls back to the keystore password when aliasPwd is null.
	 */
	@SuppressWarnings("deprecation")
	public File exportKeyPairAsPEM(String alias, String aliasPwd, String user, String storeName) 
		throws Exception {
		File pemFile=null;
		File ksFile=getKeyStoreFile(user, storeName);
		if(ksFile.exists()){
			UserKeyStore uks=ksDao.findByKeyStoreFileNameAndUserName(storeName,user);
			if(uks!=null){
				String password = uks.getPassword();
				KeyStore store=KeyStoreUtil.get().getKeyStore(ksFile, password.toCharArray());
				if(store!=null){
					PEMWriter pw = null;
					try {
						char[] privKeyPwd=aliasPwd!=null?aliasPwd.toCharArray():password.toCharArray();
						Key privKey = store.getKey(alias, privKeyPwd);
						java.security.cert.Certificate[] chain = store.getCertificateChain(alias);

						File tmpDir=new File(getUserDir(),"temp");
						if(!tmpDir.exists())
							tmpDir.mkdir();
						pemFile=resolveInDir(tmpDir,alias+".pem");
						pw = new PEMWriter(new FileWriter(pemFile));
						// the private key is written unencrypted only when the keystore has no password
						if(password.length()==0){
							pw.writeObject(privKey);
						} else {
							// In this branch the key is encrypted with the keystore password, not
							// with aliasPwd.
							String algorithm = "DES-EDE3-CBC";
							SecureRandom rand=SecureRandom.getInstance("SHA1PRNG");
							pw.writeObject(privKey, new org.bouncycastle.openssl.jcajce.JcePEMEncryptorBuilder(algorithm).setSecureRandom(rand).build(password.toCharArray()));
						}
						for(java.security.cert.Certificate cert:chain){
							pw.writeObject(cert);		
						}
						pw.flush();
					} catch(Exception e){
						// Any failure in key recovery or writing surfaces as a RuntimeException
						// with its cause attached.
						throw new RuntimeException("Error occurred while exporting KeyPair in PEM format",e);
					} finally {
						// Closing the PEMWriter also closes the FileWriter it wraps.
						if(pw!=null){
							try {
								pw.close();
							} catch (IOException e) {
								logger.warn(I18nHelper.str("could.not.close.pemwriter"));
							}
						}
					}
				} else {
					throw new RuntimeException("Could not load keystore "+ksFile.getPath());
				}
			} else {
				throw new RuntimeException("Could not find user keystore information "
						+storeName+" for user "+user);
			}
		} else {
			throw new IOException("Could not find keystore file "+ksFile.getAbsolutePath());
		}
		return pemFile;
	}
	
	/**
	 * Copies one key entry and its chain into a new PKCS12 store saved at temp/<alias>.p12 under
	 * newStorePwd. Returns null without throwing when the file, the record or the loaded store is
	 * missing.
	 */
	public File exportKeyPairAsPKCS12(String alias, String aliasPwd, String newStorePwd, String user, String storeName) 
		throws Exception{
		File p12File=null;
		File ksFile=getKeyStoreFile(user, storeName);
		if(ksFile.exists()){
			UserKeyStore uks=ksDao.findByKeyStoreFileNameAndUserName(storeName,user);
			if(uks!=null){
				String password=uks.getPassword();
				KeyStore store=KeyStoreUtil.get().getKeyStore(ksFile, password.toCharArray());
				if(store!=null){
					try {
						char[] privKeyPwd=aliasPwd!=null?aliasPwd.toCharArray():password.toCharArray();
						Key privKey = store.getKey(alias, privKeyPwd);
						java.security.cert.Certificate[] chain = store.getCertificateChain(alias);

						File tmpDir=new File(getUserDir(),"temp");
						if(!tmpDir.exists())
							tmpDir.mkdir();
						p12File=resolveInDir(tmpDir,alias+".p12");
						KeyStore p12store=KeyStoreUtil.get().createKeyStore(KeyStoreType.PKCS12);
						// The key entry gets an empty password; the store as a whole is saved with
						// newStorePwd.
						p12store.setKeyEntry(alias, privKey, "".toCharArray(), chain);
						KeyStoreUtil.get().saveKeyStore(p12File, p12store, newStorePwd);
					} catch (Exception e) {
						String err=I18nHelper.str("error.occurred.while.exporting.keypair.in.pkcs.12.format");
						throw new RuntimeException(err,e);
					}
				}
			}
		}
		return p12File;
	}

	/**
	 * Returns null for a null record; otherwise opens the record's file with its stored password.
	 * getKeyStoreFile throws IllegalArgumentException if the stored name leaves the user
	 * directory.
	 */
	public KeyStore getKeyStore(UserKeyStore uks) {
		KeyStore ks=null;
		if(uks!=null){
			logger.debug(I18nHelper.str("building.java.keystore.from.user.keystore.for.user"),
					uks.getKeyStoreFileName(), uks.getUserName());
			File ksFile=getKeyStoreFile(uks.getUserName(), uks.getKeyStoreFileName());
			ks=KeyStoreUtil.get().getKeyStore(ksFile, uks.getPassword().toCharArray());
		}
		return ks;
	}

	public UserKeyStore getUserKeyStore(String user, String storeName) {
		// The DAO takes the file name first, then the user.
		return ksDao.findByKeyStoreFileNameAndUserName(storeName, user);
	}

	/**
	 * Fetched from the Spring context through ConfigUtil on each call rather than injected.
	 */
	protected File getBaseDir() {
		UserService userSvc=ConfigUtil.get().getBean(UserService.class);
		return userSvc.getBaseDir();
	}

	/**
	 * The current user's directory; the exports build their temp folder under it.
	 */
	protected File getUserDir(){
		UserService userSvc=ConfigUtil.get().getBean(UserService.class);
		return userSvc.getCurrentUserDir();
	}
	
	/**
	 * Replaces the DAO that Spring injected.
	 */
	public void setKsDao(KeyStoreDao ksDao) {
		this.ksDao = ksDao;
	}

	/**
	 * Canonical paths resolve ".." and symlinks, so the check compares where the file really
	 * lands. The trailing separator in prefix stops a sibling such as keystores2 from passing as
	 * inside keystores. Example: dir /d/keys with name ../x becomes /d/x, which lacks the prefix
	 * /d/keys/ and is rejected. The name "." also fails, because it resolves to dir itself.
	 */
	private static File resolveInDir(File dir, String name) {
		File file=new File(dir,name);
		try {
			String basePath=dir.getCanonicalPath();
			String prefix=basePath.endsWith(File.separator)?basePath:basePath+File.separator;
			if(!file.getCanonicalPath().startsWith(prefix)){
				throw new IllegalArgumentException("File name "+name+" is not within directory "+dir.getPath());
			}
		} catch (IOException e) {
			throw new IllegalArgumentException("Could not resolve file name "+name,e);
		}
		return file;
	}


}
