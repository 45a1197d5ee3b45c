/*
 * Loads, creates and saves java.security KeyStore objects through one shared instance returned by
 * get(). getKeyStoreImpl obtains every instance and records in AVAILABLE_TYPES whether each
 * KeyStoreType could be created. isAvailable and getAvailableTypes fill and read that record, and
 * getKeyStore tries to load a file as each available type in turn. saveKeyStore writes the store
 * to a temporary file beside the target and then swaps it into place, so an error while writing
 * leaves the existing file untouched.
 */
package com.branevel.examine.domain.security.keystore;

import static com.branevel.examine.domain.i18n.I18nHelper.str;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchProviderException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class KeyStoreUtil
{
    private static final Logger logger = LoggerFactory.getLogger(KeyStoreUtil.class);

    public static final String PKCS12_DUMMY_PASSWORD = "password";

    /**
     * Result of the last attempt to instantiate each type: true on success, false when the default
     * lookup threw; types never tried have no entry.
     */
    private final Map<KeyStoreType, Boolean> AVAILABLE_TYPES = new HashMap<KeyStoreType, Boolean>();

    private static final KeyStoreUtil instance = new KeyStoreUtil();

    protected KeyStoreUtil()
    {
    }

    public static KeyStoreUtil get()
    {
        return instance;
    }

    /**
     * Tries each type from getAvailableTypes and returns the first store that loads from ksFile
     * with pwd; a type that fails is logged and the next is tried. Returns null when the file is
     * missing or no type loads it, since ks is only assigned after a successful load.
     */
    public KeyStore getKeyStore(File ksFile, char[] pwd)
    {
        KeyStore ks = null;
        if (ksFile.exists())
        {
            final KeyStoreType[] storeTypes = getAvailableTypes();
            for (final KeyStoreType storeType : storeTypes)
            {
                try
                {
                    logger.debug(str("trying.to.load.keystore.as.type.0", storeType));
                    ks = loadKeyStore(ksFile, pwd, storeType);
                    logger.debug(str("loaded.keystore.from.file.0.as.type.1.successfully", ksFile, storeType));
                    return ks;
                }
                catch (final Exception e)
                {
                    logger.error(str("could.not.load.keystore.as.type.error"), storeType, e.getMessage());
                }
            }
        }
        return ks;
    }

    /**
     * Errors from opening or loading the file, such as a wrong password, propagate to the caller;
     * only a failure to close the stream is logged.
     */
    public KeyStore loadKeyStore(File fKeyStore, char[] cPassword, KeyStoreType keyStoreType) throws Exception
    {
        final KeyStore keyStore = getKeyStoreImpl(keyStoreType);
        if (keyStore != null)
        {
            final FileInputStream fis = new FileInputStream(fKeyStore);
            try
            {
                keyStore.load(fis, cPassword);
            }
            finally
            {
                try
                {
                    fis.close();
                }
                catch (final IOException e)
                {
                    logger.error(str("error.occurred.while.closing.file.stream"));
                }
            }
        }

        return keyStore;
    }

    public boolean isAvailable(KeyStoreType keyStoreType)
    {
        Boolean available;
        if ((available = AVAILABLE_TYPES.get(keyStoreType)) != null)
        {
            return available;
        }
        else
        {
            try
            {
                // Called only for its effect on AVAILABLE_TYPES: a KeyStoreException has already
                // been recorded there as false, so it is swallowed and the recorded value is read
                // back.
                getKeyStoreImpl(keyStoreType);
            }
            catch (final KeyStoreException e)
            {
            }
            return AVAILABLE_TYPES.get(keyStoreType);
        }
    }

    public KeyStoreType[] getAvailableTypes()
    {
        // Probes all known types while some have not been recorded. Only the types recorded as
        // available are returned.
        if (AVAILABLE_TYPES.size() < KeyStoreType.values().length)
        {
            // Once every constant has an entry, true or false, the size check above fails and no
            // type is probed again.
            final KeyStoreType[] known = KeyStoreType.values();
            for (final KeyStoreType type : known)
            {
                if (isAvailable(type))
                {
                    logger.debug(str("keystoretype.0.is.available", type));
                }
            }
        }

        // Built from the map's entries, so the order follows HashMap iteration rather than the
        // declaration order of KeyStoreType, and getKeyStore tries types in that order.
        final List<KeyStoreType> types = new ArrayList<KeyStoreType>();
        for (final Map.Entry<KeyStoreType, Boolean> entry : AVAILABLE_TYPES.entrySet())
        {
            if (Boolean.TRUE.equals(entry.getValue()))
            {
                types.add(entry.getKey());
            }
        }
        return types.toArray(new KeyStoreType[types.size()]);
    }

    private KeyStore getKeyStoreImpl(KeyStoreType keyStoreType) throws KeyStoreException
    {
        KeyStore keyStore = null;
        // For PKCS12 the provider registered as BC is asked first; if that provider is not
        // registered the warning is logged and the default provider lookup below runs instead.
        if (keyStoreType == KeyStoreType.PKCS12)
        {
            try // BC provider first
            {
                keyStore = KeyStore.getInstance(keyStoreType.name(), "BC");
            }
            catch (final NoSuchProviderException ex)
            {
                logger.warn(str("could.not.get.keystore.instance.of.type.error"), keyStoreType, ex.getMessage());
            }
        }

        // A failure of the default lookup marks the type unavailable before rethrowing, which is
        // the value isAvailable reads back.
        if (keyStore == null)
        {
            try
            {
                keyStore = KeyStore.getInstance(keyStoreType.name());
            }
            catch (final KeyStoreException e)
            {
                AVAILABLE_TYPES.put(keyStoreType, false);
                throw e;
            }
        }

        AVAILABLE_TYPES.put(keyStoreType, true);
        return keyStore;
    }

    /**
     * Returns the new store, or null when no implementation can be obtained; any error is logged
     * rather than thrown.
     */
    public KeyStore createKeyStore(KeyStoreType keyStoreType)
    {
        KeyStore keyStore = null;
        try
        {
            keyStore = getKeyStoreImpl(keyStoreType);
            keyStore.load(null, null); // required to initialize keyStore
        }
        catch (final Exception ex)
        {
            logger.error(str("error.occurred.while.creating.keystore.of.type.0", keyStoreType), ex);
        }

        return keyStore;
    }

    /**
     * Returns true only after the new store has been renamed onto ksFile; any exception, including
     * one from a null storePwd, is logged, the temporary file is deleted and false is returned.
     */
    public boolean saveKeyStore(File ksFile, KeyStore store, String storePwd)
    {
        boolean isSaved = false;
        File tmpFile = null;
        try
        {
            final String prefix = "keystore" + System.currentTimeMillis();
            final String suffix = "." + store.getType();
            // Created in ksFile's directory so the final rename stays within one directory;
            // createTempFile puts random digits between prefix and suffix, giving for example
            // keystore<millis><digits>.JKS for a JKS store.
            tmpFile = File.createTempFile(prefix, suffix, ksFile.getParentFile());
            final FileOutputStream fos = new FileOutputStream(tmpFile);
            try
            {
                store.store(fos, storePwd.toCharArray());
                fos.flush();
            }
            finally
            {
                fos.close();
            }

            // The old file is moved aside first because File.renameTo can fail when the target
            // already exists. It is moved back if the rename fails.
            File backupFile = null;
            if (ksFile.exists())
            {
                backupFile = new File(tmpFile.getPath() + ".bak");
                final boolean isDeleted = ksFile.renameTo(backupFile);
                if (isDeleted)
                {
                    logger.debug(str("deleted.existing.keystore.file.0", ksFile.getPath()));
                }
                else
                {
                    logger.error(str("could.not.delete.keystore.file.0.to.update.it", ksFile.getPath()));
                }
            }

            final boolean isRenamed = tmpFile.renameTo(ksFile);
            if (!isRenamed)
            {
                // The old file is moved back from its backup before the failure is handed to the
                // catch block below.
                if (backupFile != null)
                {
                    backupFile.renameTo(ksFile);
                }
                throw new IOException(MessageFormat.format(str("could.not.rename.tmp.keystore.file.as.0"), ksFile.getName()));
            }
            isSaved = true;
            tmpFile.delete();
            if (backupFile != null)
            {
                backupFile.delete();
            }
        }
        catch (final Exception e)
        {
            logger.error(str("error.saving.updated.keystore.as.file.0", ksFile.getPath()), e);
            if (tmpFile != null)
            {
                tmpFile.delete();
            }
        }

        return isSaved;
    }
}
