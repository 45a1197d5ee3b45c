/*
 * Holds three STS configuration tabs (main, request security, response security) that all read
 * from and write into one shared STSConfig. load fetches the current user's configuration from
 * STSConfigManager and pushes it into each tab, or starts from an empty STSConfig when none
 * exists. save lets each tab write its values into the shared object and stops at the first tab
 * that reports invalid input. It then persists the object through the manager and reports the
 * result. Selecting a tab reloads that tab from the shared object.
 */
package com.branevel.examine.ui.sts.server;

import com.branevel.examine.ExamineApp;
import com.branevel.examine.config.ConfigUtil;
import com.branevel.examine.domain.i18n.I18nHelper;
import com.branevel.examine.domain.soap.security.sts.STSConfig;
import com.branevel.examine.domain.soap.security.sts.STSConfigManager;
import com.branevel.examine.ui.common.InvalidConfigurationException;
import com.branevel.examine.ui.sts.server.inbound.InSecurityConfigTab;
import com.branevel.examine.ui.sts.server.main.MainConfigTab;
import com.branevel.examine.ui.sts.server.outbound.OutSecurityConfigTab;
import com.branevel.examine.ui.utils.ResourceUtils;
import com.vaadin.ui.Component;
import com.vaadin.ui.TabSheet;

import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class STSConfigTabs extends TabSheet {
    public static final String   ICON_CFG      = "/icons/sts-settings.png";
    /**
     * Shared by all tabs. It is replaced by the manager's returned object after a successful save,
     * and set to a new empty STSConfig when load finds none, so save never passes null once load
     * has run.
     */
    private STSConfig                    stsConfig;

    private ISTSConfigurer               mainCfgTab;
    
    private ISTSConfigurer               inSecCfgTab;

    private ISTSConfigurer               outSecCfgTab;

    public static final Logger           logger        = LoggerFactory.getLogger(STSConfigTabs.class);
    
    private static final String          LBL_STS_CONFIG = I18nHelper.str("sts.configuration");
    private static final String          LBL_IN_SEC     = I18nHelper.str("request.security");
    private static final String          LBL_OUT_SEC    = I18nHelper.str("response.security");

    
    
    public STSConfigTabs() {
        initUI();
    }

    private void initUI() {
        setSizeFull();
        setStyleName("bar");

        addListener(new TabSheet.SelectedTabChangeListener() {
            public void selectedTabChange(SelectedTabChangeEvent selectedTabChangeEvent) {
                // Get selected tab
                Component tabComp = getSelectedTab();
                if (tabComp instanceof ISTSConfigurer) {
                    ((ISTSConfigurer)tabComp).load(stsConfig);
                }
            }
        });

        addTab(getMainConfigTab(), LBL_STS_CONFIG, ResourceUtils.getIcon(ICON_CFG));
        addTab(getInSecurityConfigTab(), LBL_IN_SEC, null);
        addTab(getOutSecurityConfigTab(), LBL_OUT_SEC, null);
    }

    /**
     * @return A tab containing the main configuration options.
     */
    public ISTSConfigurer getMainConfigTab() {
        // Tabs are created lazily and only once, so initUI, load and save always work on the same
        // instances; the other two getters follow the same pattern.
        if (mainCfgTab == null) {
            mainCfgTab = new MainConfigTab();
        }
        return mainCfgTab;
    }
    
    public ISTSConfigurer getInSecurityConfigTab() {
        if (inSecCfgTab == null) {
            inSecCfgTab = new InSecurityConfigTab();
        }
        return inSecCfgTab;
    }

    public ISTSConfigurer getOutSecurityConfigTab() {
        if (outSecCfgTab == null) {
            outSecCfgTab = new OutSecurityConfigTab();
        }
        return outSecCfgTab;
    }
    
    public void save() {
        try {

            try {
                // Order matters: main, then request, then response security. If a tab throws, the
                // later tabs are not written and the partly updated object is not persisted.
                getMainConfigTab().save(stsConfig);
                getInSecurityConfigTab().save(stsConfig);
                getOutSecurityConfigTab().save(stsConfig);

            } catch (InvalidConfigurationException ice) {
                ExamineApp.get().showWarning(I18nHelper.str("invalid.configuration"), ice.getMessage());
                // The exception's source is selected as the tab to show, so the user lands on the
                // tab with the invalid input.
                setSelectedTab(ice.getSource());
                return;
            }

            STSConfigManager mgr = ConfigUtil.get().getBean(STSConfigManager.class);
            // Without a manager bean nothing is persisted and no message is shown.
            if (mgr != null) {
                try {
                    STSConfig updatedCfg = mgr.saveConfig(stsConfig);

                    if (updatedCfg == null)  {
                        ((MainConfigTab)(getMainConfigTab())).updateSTSEndpointStatus(false, null);
                        ExamineApp.get().showError(I18nHelper.str("error.saving.the.sts.configuration"));
                    } else {
                        // Keeping the returned object means later tab reloads show what the
                        // manager returned, including its endpoint state and published address.
                        stsConfig = updatedCfg;
                        boolean isEpActive = updatedCfg.isEndpointActive();
                        ((MainConfigTab)getMainConfigTab()).updateSTSEndpointStatus(isEpActive, updatedCfg.getSTSPublishedAddress());
                        ExamineApp.get().showTrayMessage(I18nHelper.str("saved.sts.configuration.successfully"));
                    }

                } catch (IOException ioe) {
                    String user = ExamineApp.currentUser();
                    String errMsg = I18nHelper.str("error.occurred.when.saving.sts.configuration");
                    // errMsg is passed into the localized pattern, and the user name is passed as
                    // the logger argument.
                    logger.error(I18nHelper.str("0.for.user",errMsg), user);
                    ExamineApp.get().showError(errMsg, ioe.getMessage());
                }
            }
            
        } catch (Exception e) {
            ExamineApp.get().showError(e.getMessage());
        }
    }

    public void load() {
        stsConfig = getStsConfigForCurrentUser();
        if (stsConfig != null) {
            getMainConfigTab().load(stsConfig);
            getInSecurityConfigTab().load(stsConfig);
            getOutSecurityConfigTab().load(stsConfig);
        } else {
            stsConfig = new STSConfig();
        }
    }
    
    private STSConfig getStsConfigForCurrentUser() {
        STSConfig cfg = null;
        STSConfigManager mgr = ConfigUtil.get().getBean(STSConfigManager.class);
        if (mgr != null) {
            // Returns null when there is no manager bean or when the manager has no configuration
            // for the current user.
            cfg = mgr.getSTSConfig(ExamineApp.currentUser());
        }
        return cfg;
    }
}
