package com.branevel.examine.domain.soap.security.sts;

import com.branevel.examine.ExamineApp;
import com.branevel.examine.domain.dao.STSConfigDao;
import com.branevel.examine.domain.i18n.I18nHelper;
import com.branevel.examine.domain.users.UserUtils;

import java.io.File;
import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang.StringUtils;
import org.picketlink.identity.federation.core.config.STSType;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.transaction.annotation.Transactional;

/**
 * Manager for Security Token Service (STS) configurations.
 * 
 *
 */
public class STSConfigManager {

    /**
     * Cache of configs keyed by user name. ConcurrentHashMap rejects null keys and values, so each
     * put is guarded.
     */
    private Map<String, STSConfig> configs = new ConcurrentHashMap<String, STSConfig>();

    public static final String STS_DIR = "sts";
    public static final String STS_CFG_FILE_NAME = "examine-sts.xml";
    public static final Logger logger = LoggerFactory.getLogger(STSConfigManager.class);

    @Autowired
    private STSConfigDao dao;

    @Autowired
    private STSEndpointConfigurer epCfg;

    /**
     * Built directly here rather than by the container. setDao can supply the DAO, and
     * getConfigForUser returns null while it is unset.
     */
    private static final STSConfigManager instance = new STSConfigManager();

    protected STSConfigManager() {
    }

    public static STSConfigManager get() {
        return instance;
    }

    /**
     * Retrieves the STS configuration for the specified user. If no configuration
     * is available for the user it will return null.
     * 
     * @param user
     *            the user.
     * @return the STS configuration for the user.
     */
    @Transactional(readOnly = true)
    public STSConfig getSTSConfig(String user) {
        // Only non-empty user names are looked up. A miss is not cached, so a user without a
        // config reaches the DAO on every call.
        STSConfig config = null;
        if (StringUtils.isNotEmpty(user)) {
            if (configs.containsKey(user)) {
                config = configs.get(user);
            }
            else {
                config = getConfigForUser(user);
                if (config != null) {
                    configs.put(user, config);
                }
            }
        }
        return config;
    }

    /**
     * Saves the STS configuration to a file and the database.
     * 
     * @param config
     *            the STS configuration.
     * @return the configuration, populated with generated fields.
     * @throws IOException
     */
    @Transactional
    public STSConfig saveConfig(STSConfig config) throws IOException {
        STSConfig cfg = config;
        if (config != null) {

            String user = config.getUserName();
            File stsDir = getUserSTSStore(user);
            // getUserSTSStore already tries to create the directory, so this branch is false only
            // when that creation failed.
            if (stsDir.exists()) {
                File stsCfgFile = new File(stsDir, STS_CFG_FILE_NAME);

                // The path is filled in only when absent. An existing path is kept, while the file
                // is always written to stsCfgFile.
                if (config.getPicketLinkSTSConfigFilePath() == null) {
                    config.setPicketLinkSTSConfigFilePath(stsCfgFile.getPath());
                }

                STSType stsType = config.getStsType();
                if (stsCfgFile.exists()) {
                    logger.info(I18nHelper.str("picketlink.sts.file.exists.deleting.it"), stsCfgFile);
                    // The old file is deleted before rewriting. If stsType is null, no file
                    // is left behind.
                    FileUtils.forceDelete(stsCfgFile);
                }

                // Store config to file
                if (stsType != null) {
                    logger.debug(I18nHelper.str("persisting.picketlink.sts.config.file.for.user.at"), user, stsCfgFile);
                    PicketLinkSTSUtil.writeConfigToFile(stsType, stsCfgFile.getAbsolutePath());
                }
            }
            else {
                logger.error(I18nHelper.str("could.not.persist.picketlink.sts.config.to.file.because.directory.does.not.exist"), stsDir);
            }

            // Store config to DB
            cfg = saveConfigToDB(config);

            // (Re)register STS endpoint
            if (cfg != null) {
                updateEndpointStatus(cfg);
                // The cache entry is keyed by the config's userName.
                configs.put(user, cfg);
            }
        }
        return cfg;
    }

    /**
     * Retrieves the current user.
     * 
     * @return the current user.
     */
    protected String getCurrentUser() {
        return ExamineApp.currentUser();
    }

    private STSConfig saveConfigToDB(STSConfig config) {
        Long id = config.getId();
        if (id != null) {
            dao.readByPrimaryKey(id);
        }
        return dao.saveAndFlush(config);
    }

    /**
     * Always stops the endpoint first, so config changes take effect on re-publish and an inactive
     * config ends up stopped.
     */
    private void updateEndpointStatus(STSConfig config) {
        String ep = config.getSTSEndpoint();

        logger.debug(I18nHelper.str("disabling.sts.endpoint"), ep);
        epCfg.disableEndpoint(config);

        boolean isActive = config.isEndpointActive();

        if (isActive) {
            logger.debug(I18nHelper.str("activating.sts.endpoint"), ep);
            epCfg.activateEndpoint(config);
        }
    }

    /**
     * Retrieves the STS store directory for the specified user.
     * 
     * @param user
     *            the user the authenticated principal.
     * @return the directory.
     */
    public File getUserSTSStore(String user) {
        // Layout is <baseDir>/<user>/sts. A mkdirs failure is only logged, so callers must check
        // exists() themselves.
        File baseDir = UserUtils.getBaseDir();
        File userDir = new File(baseDir, user);
        File stsDir = new File(userDir, STS_DIR);
        if (!stsDir.exists()) {
            boolean isCreated = stsDir.mkdirs();
            if (!isCreated) {
                logger.error(I18nHelper.str("error.creating.sts.dir.0", stsDir.getAbsolutePath()));
            }
        }
        logger.debug(I18nHelper.str("returning.sts.config.dir.0", stsDir.getAbsolutePath()));
        return stsDir;
    }

    protected STSConfig getConfigForUser(String user) {
        return dao != null ? dao.findByUserName(user) : null;
    }

    /**
     * Sets the {@link #dao}.
     */
    public void setDao(STSConfigDao dao) {
        this.dao = dao;
    }
}
