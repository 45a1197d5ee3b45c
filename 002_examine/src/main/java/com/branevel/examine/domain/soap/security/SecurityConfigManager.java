/*
 * Manages SecurityConfig entities through SecurityConfigDao: saving, lookup by id or by name plus
 * user, deletion and listing. Every delete variant funnels into deleteById, which reloads the
 * entity and logs a warning instead of failing when it is absent. The policy and non-policy
 * listings filter the global list in memory by subclass. deleteConfigInScenario clears a
 * scenario's reference, deletes the config, and then saves the scenario.
 */
package com.branevel.examine.domain.soap.security;

import static com.branevel.examine.domain.i18n.I18nHelper.str;

import com.branevel.examine.config.ConfigUtil;
import com.branevel.examine.domain.dao.SecurityConfigDao;
import com.branevel.examine.domain.policy.PolicyData;
import com.branevel.examine.domain.soap.scenario.SoapScenario;
import com.branevel.examine.domain.soap.scenario.SoapScenarioService;

import java.util.Iterator;
import java.util.List;

import javax.annotation.Resource;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;

@Component
public class SecurityConfigManager {

    @Resource
    private SecurityConfigDao dao;

    private static final Logger logger = LoggerFactory.getLogger(SecurityConfigManager.class);

    @Transactional
    public SecurityConfig save(SecurityConfig cfg) {
        // A null argument is returned as null with nothing saved; otherwise the caller gets the
        // instance returned by saveAndFlush.
        if ( cfg != null ) {
            Long id = cfg.getId();
            if ( id != null ) {

                logger.trace(str("saving.securityconfig.with.id"), id);

                // For an existing id, the stored row is loaded in the same transaction before
                // saving; the loaded result is discarded.
                dao.readByPrimaryKey(id);
            }

            cfg = dao.saveAndFlush(cfg);
        }
        return cfg;
    }

    @Transactional
    public void delete(SecurityConfig cfg) {
        if ( cfg != null ) {
            deleteById(cfg.getId());
        }
    }

    @Transactional
    public void deleteById(Long id) {
        // A null id does nothing, and an unknown id only logs a warning, so deleting twice is
        // harmless.
        if ( id != null ) {
            SecurityConfig cfg = dao.readByPrimaryKey(id);
            if ( cfg != null && cfg.getId() != null ) {
                logger.trace(str("deleting.securityconfig.with.id"), id);

                dao.delete(cfg);
            }
            else {
                logger.warn(str("could.not.find.a.securityconfig.instance.with.id"), id);
            }
        }
    }

    @Transactional
    public void delete(String configName, String userName) {
        // A null or empty name is a no-op; a name with no match for that user is also ignored.
        if ( StringUtils.isNotEmpty(configName) ) {
            logger.trace(str("deleting.securityconfig.with.name.for.user"), configName, userName);
            SecurityConfig cfg = dao.findByNameAndUserName(configName, userName);
            if ( cfg != null ) {
                delete(cfg);
            }
        }
    }

    @Transactional
    public List<SecurityConfig> getAllGlobalConfigs(String user) {
        return dao.getAllGlobalConfigs(user);
    }
    
    public List<SecurityConfig> getNonPolicyGlobalConfigs(String user) {
        List<SecurityConfig> configs = getAllGlobalConfigs(user);
        // Removes non-matching entries in place through the iterator, which relies on the DAO
        // returning a modifiable list.
        Iterator<SecurityConfig> iterator = configs.iterator();
        while (iterator.hasNext()) {
            SecurityConfig cfg = iterator.next();
            if ( !(cfg instanceof NonPolicySecurityConfig) ) {
                iterator.remove();
            }
        }
        return configs;
    }

    public List<SecurityConfig> getPolicyGlobalConfigs(String user) {
        List<SecurityConfig> configs = getAllGlobalConfigs(user);
        Iterator<SecurityConfig> iterator = configs.iterator();
        while (iterator.hasNext()) {
            SecurityConfig cfg = iterator.next();
            if ( !(cfg instanceof PolicySecurityConfig) ) {
                iterator.remove();
            }
        }
        return configs;
    }

    @Transactional
    public SecurityConfig getConfig(String cfgName, String userName) {
        SecurityConfig cfg = null;

        // An empty name returns null without querying.
        if ( StringUtils.isNotEmpty(cfgName) ) {
            cfg = dao.findByNameAndUserName(cfgName, userName);
        }
        return cfg;
    }

    @Transactional
    public SecurityConfig getConfig(Long id) {
        return id != null ? dao.readByPrimaryKey(id) : null;
    }

    @Transactional
    public void deleteConfigInScenario(Long cfgId, Long scenarioId) {
        SoapScenarioService scenarioSvc = ConfigUtil.get().getBean(SoapScenarioService.class);
        SoapScenario scenario = scenarioSvc.getScenario(scenarioId);
        // The scenario's reference is dropped before the config row is deleted; the scenario is
        // saved only after the delete.
        scenario.setSecurityConfig(null);

        // deleteById is called on the container's SecurityConfigManager bean rather than directly
        // on this instance.
        SecurityConfigManager cfgMgr = ConfigUtil.get().getBean(SecurityConfigManager.class);
        cfgMgr.deleteById(cfgId);

        scenarioSvc.saveScenario(scenario);
    }

    public boolean isPolicyUsedByAnySecurityConfig(PolicyData policy) {
        boolean isReferenced = false;
        if ( policy != null ) {
            List<SecurityConfig> configs = dao.getSecurityConfigsUsingPolicy(policy);
            // A null or empty result counts as unreferenced, and a null policy always yields
            // false.
            isReferenced = configs != null && configs.size() > 0;
        }
        return isReferenced;
    }

}
