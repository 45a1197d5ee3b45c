/*
 * Edits a NonPolicySecurityConfig through two tabs, one for request (outbound) and one for
 * response (inbound) security. loadConfig and display push a config's name and both directions
 * into the form. update copies the inherited name field, each sub-view's settings and each
 * sub-view's enable flag back into the config it is given. The sub-views and the tab sheet are
 * created lazily by their getters and then reused, so the instances shown in the tabs are the same
 * ones that update reads. The constructor builds the whole layout at once, so the tabs exist
 * before any config is displayed.
 */
package com.branevel.examine.ui.security.config.nonpolicy;

import com.branevel.examine.domain.i18n.I18nHelper;
import com.branevel.examine.domain.soap.security.InboundSecurity;
import com.branevel.examine.domain.soap.security.NonPolicySecurityConfig;
import com.branevel.examine.domain.soap.security.OutboundSecurity;
import com.branevel.examine.domain.soap.security.SecurityConfig;
import com.branevel.examine.ui.security.config.AbstractGlobalConfigView;
import com.branevel.examine.ui.utils.ResourceUtils;
import com.vaadin.ui.TabSheet;

/**
 * NonPolicy security configuration tabs.
 */
public class GlobalNonPolicySecurityConfigView extends AbstractGlobalConfigView {

    public static final String LBL_OUTBOUND_SEC = I18nHelper.str("outbound.security");
    public static final String LBL_INBOUND_SEC = I18nHelper.str("inbound.security");
    public static final String LBL_NON_POLICY_SEC_CFG = I18nHelper.str(
            "non.policy.ws.security.configuration");
    public static final String ICON_OUTSEC = "/icons/sec-outbound.png";
    public static final String ICON_INSEC = "/icons/sec-inbound.png";
    /**
     * Outbound sub-view; stays null until getOutboundSecurityConfig first runs, so always reach it
     * through that getter.
     */
    private OutboundSecurityConfigView reqConfig;
    /**
     * Inbound sub-view; created on first call to getInboundSecurityConfig, like reqConfig.
     */
    private InboundSecurityConfigView resConfig;
    /**
     * Assigned by getConfigTabs on first use and reused afterwards.
     */
    private TabSheet cfgTabs;


    public GlobalNonPolicySecurityConfigView() {
        buildLayout();
    }

    /**
     * Build the layout for the component tabs.
     */
    private void buildLayout() {
        // Components are added in this order, so the tab sheet ends up after the caption and
        // header.
        setSpacing(true);
        setMargin(true);
        addCaption();
        addHeader();
        addConfigTabs();
    }


    @Override
    public String getCaption() {
        return LBL_NON_POLICY_SEC_CFG;
    }


    protected void addConfigTabs() {
        // getConfigTabs has usually already set cfgTabs; assigning it again returns the same
        // instance and changes nothing.
        cfgTabs = getConfigTabs();
        addComponent(cfgTabs);
    }


    /**
     * A null config is ignored, so the form keeps whatever it showed before; otherwise the config
     * is remembered in the inherited secConfig and fanned out to both sub-views.
     */
    public void display(NonPolicySecurityConfig cfg) {

        if (cfg != null) {
            secConfig = cfg;
            tfName.setValue(cfg.getName());
            getOutboundSecurityConfig().configSecurity(cfg);
            getInboundSecurityConfig().configSecurity(cfg);
        }
    }


    @Override
    public void update(SecurityConfig config) {

        // Configs of any other type are left untouched. The passed object is changed in place, and
        // the security objects it receives are the ones each sub-view keeps, so later edits to the
        // form reach them on the next update.
        if (config instanceof NonPolicySecurityConfig) {
            NonPolicySecurityConfig cfg = (NonPolicySecurityConfig) config;
            cfg.setName((String) tfName.getValue());
            OutboundSecurity outCfg = getOutboundSecurityConfig().getOutboundConfig();
            cfg.setOutboundSecurity(outCfg);
            cfg.setOutboundSecurityEnabled(getOutboundSecurityConfig().isSecurityEnabled());
            InboundSecurity inCfg = getInboundSecurityConfig().getInboundSecurity();
            cfg.setInboundSecurity(inCfg);
            cfg.setInboundSecurityEnabled(getInboundSecurityConfig().isSecurityEnabled());
        }
    }


    public TabSheet getConfigTabs() {

        // The tabs and their contents are built only once; later calls return the cached sheet.
        if (cfgTabs == null) {
            cfgTabs = new TabSheet();
            initConfigTabs();
        }

        return cfgTabs;
    }


    private void initConfigTabs() {
        cfgTabs.setStyleName("minimal");
        cfgTabs.addTab(getOutboundSecurityConfig(), GlobalNonPolicySecurityConfigView.LBL_OUTBOUND_SEC,
                ResourceUtils.getIcon(GlobalNonPolicySecurityConfigView.ICON_OUTSEC));
        cfgTabs.addTab(getInboundSecurityConfig(), GlobalNonPolicySecurityConfigView.LBL_INBOUND_SEC,
                ResourceUtils.getIcon(GlobalNonPolicySecurityConfigView.ICON_INSEC));
        cfgTabs.setSelectedTab(getOutboundSecurityConfig());
    }


    public OutboundSecurityConfigView getOutboundSecurityConfig() {

        if (reqConfig == null) {
            reqConfig = new OutboundSecurityConfigView();
        }

        return reqConfig;
    }


    public InboundSecurityConfigView getInboundSecurityConfig() {

        if (resConfig == null) {
            resConfig = new InboundSecurityConfigView();
        }

        return resConfig;
    }


    @Override
    public void loadConfig(SecurityConfig secCfg) {

        // Other config types are silently skipped, as in update.
        if (secCfg instanceof NonPolicySecurityConfig) {
            NonPolicySecurityConfig cfg = (NonPolicySecurityConfig) secCfg;
            display(cfg);
        }
    }
}
