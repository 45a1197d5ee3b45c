/*
 * Fills the select of an ExistingSecurityConfigsView with the current user's global security
 * configurations and writes the chosen one back to a scenario. Construction immediately loads the
 * non-policy list. Later calls to loadPolicyConfigs or loadNonPolicyConfigs replace that list,
 * because populateConfigs clears the select first. Configurations come from the
 * SecurityConfigManager bean obtained through ConfigUtil and are keyed by id. update looks the
 * selected id up again, so the scenario receives the manager's instance rather than anything
 * stored in the select.
 */
package com.branevel.examine.ui.projects.soap.scenario.security;

import com.branevel.examine.ExamineApp;
import com.branevel.examine.config.ConfigUtil;
import com.branevel.examine.domain.i18n.I18nHelper;
import com.branevel.examine.domain.soap.scenario.SoapScenario;
import com.branevel.examine.domain.soap.security.SecurityConfig;
import com.branevel.examine.domain.soap.security.SecurityConfigManager;
import com.branevel.examine.ui.projects.soap.scenario.AbstractScenarioUpdater;
import com.branevel.examine.ui.projects.soap.scenario.ScenarioUpdateException;
import com.vaadin.data.Item;
import com.vaadin.terminal.UserError;
import com.vaadin.ui.Select;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ExistingSecurityConfigManager extends AbstractScenarioUpdater {
    
    ExistingSecurityConfigsView view;
    
    private static final Logger logger = LoggerFactory.getLogger(ExistingSecurityConfigManager.class);
    
    public ExistingSecurityConfigManager(ExistingSecurityConfigsView view) {
        this.view = view;
        // Loading here means a new view's select is filled with non-policy configurations before
        // any explicit load call.
        loadNonPolicyConfigs();
    }
    
    public void loadNonPolicyConfigs() {
        SecurityConfigManager cfgMgr = ConfigUtil.get().getBean(SecurityConfigManager.class);
        String user = ExamineApp.currentUser();
        List<SecurityConfig> globalConfigs = cfgMgr.getNonPolicyGlobalConfigs(user);
        // A null list from the manager is logged as a count of 0.
        logger.trace(I18nHelper.str("got.securityconfig.instances.for.user"), (globalConfigs != null ? globalConfigs.size() : 0), user);
        populateConfigs(globalConfigs);
    }
    
    public void loadPolicyConfigs() {
        SecurityConfigManager cfgMgr = ConfigUtil.get().getBean(SecurityConfigManager.class);
        String user = ExamineApp.currentUser();
        List<SecurityConfig> globalConfigs = cfgMgr.getPolicyGlobalConfigs(user);
        logger.trace(I18nHelper.str("got.securityconfig.instances.for.user"), (globalConfigs != null ? globalConfigs.size() : 0), user);
        populateConfigs(globalConfigs);
    }
    
    public void populateConfigs(List<SecurityConfig> configs) {
        Select sel = view.getSelConfigs();
        // Clearing first makes each load replace the list; a null or empty list leaves the select
        // empty.
        sel.removeAllItems();
        if (configs != null && configs.size() > 0) {
            for (SecurityConfig cfg : configs) {
                // The item id is the configuration id, which update later reads back as a Long;
                // the name property is the caption the user sees.
                Item item = sel.addItem(cfg.getId());
                item.getItemProperty(ExistingSecurityConfigsView.PROP_NAME).setValue(cfg.getName());
            }
        }
    }
    
    @Override
    public void update(SoapScenario scenario) {
        // Validation runs before the null-scenario check, so an empty selection throws
        // ScenarioUpdateException even when scenario is null.
        validateFields();
        if (scenario != null) {
            Select sel = view.getSelConfigs();
            Long cfgId = (Long) sel.getValue();
            String configName = (String) sel.getItem(cfgId).getItemProperty(ExistingSecurityConfigsView.PROP_NAME).getValue();
            logger.trace(I18nHelper.str("using.global.security.config.for.scenario"), configName, scenario.getName());
            // The id is resolved through the manager again; if the manager returns null, the
            // scenario keeps its previous global configuration and only a warning is logged.
            SecurityConfig cfg = getGlobalSecurityConfig(cfgId);
            if (cfg != null) {
                scenario.setGlobalSecurityConfig(cfg);
            } else {
                logger.warn(I18nHelper.str("could.not.get.securityconfig.instance.for.id"), cfgId);
            }
        }
    }
    
    private SecurityConfig getGlobalSecurityConfig(Long cfgId) {
        SecurityConfigManager mgr = ConfigUtil.get().getBean(SecurityConfigManager.class);
        return mgr.getConfig(cfgId);
    }
    
    private void validateFields() {
        if (view.getSelConfigs().getValue() == null) {
            // The error is shown on the select itself before the exception stops the update; a
            // later valid call clears it below.
            view.getSelConfigs().setComponentError(new UserError(I18nHelper.str("please.select.an.existing.security.configuration")));
            throw new ScenarioUpdateException(I18nHelper.str("security.config.not.selected"));
        }
        view.getSelConfigs().setComponentError(null);
    }

    public void display(SoapScenario scenario) {
        if (scenario != null) {
            SecurityConfig globalCfg = scenario.getGlobalSecurityConfig();
            if (globalCfg != null) {
                // A scenario with no global configuration leaves the current selection unchanged.
                view.getSelConfigs().select(globalCfg.getId());
            }
        }
    }
}
