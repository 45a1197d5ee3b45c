/*
 * Builds a full-size borderless accordion with three tabs: key store management, web-service
 * policies and security configurations. The key store view is created up front in init. The policy
 * and security-configuration tabs start as placeholder labels. When the accordion reports a tab
 * change, the selected placeholder is swapped for its real view, which a lazy getter creates once
 * and keeps in a field.
 */
package com.branevel.examine.ui.security;

import com.branevel.examine.domain.i18n.I18nHelper;
import com.branevel.examine.ui.policy.PolicyFilesTab;
import com.branevel.examine.ui.security.config.SecurityConfigsTab;
import com.branevel.examine.ui.security.keystore.KeyStoreTab;
import com.branevel.examine.ui.utils.ResourceUtils;
import com.vaadin.ui.Accordion;
import com.vaadin.ui.Component;
import com.vaadin.ui.Label;
import com.vaadin.ui.TabSheet;

/**
 * View component which allows the user to manage keystores, policies and security configurations.
 */
public class AccordionView extends Accordion implements TabSheet.SelectedTabChangeListener {


    /**
     * Captions are resolved through I18nHelper once, when the class is initialised, and every
     * instance shares them.
     */
    public static final String TAB_KEYSTORE = I18nHelper.str("keystore.management");
    public static final String TAB_SEC_CONFIGS = I18nHelper.str("security.configurations");
    public static final String TAB_POLICIES = I18nHelper.str("ws.policies");

    /**
     * Classpath-style icon paths, turned into resources by ResourceUtils.getIcon as each tab is
     * added.
     */
    public static final String ICON_KEYSTORE = "/icons/key-mgmt-tab.png";
    public static final String ICON_SEC_CONFIGS = "/icons/security-cfg-tab.png";
    public static final String ICON_POLICIES = "/icons/policies-tab.png";

    private KeyStoreTab ksView;
    private PolicyFilesTab policyFilesTab;
    private SecurityConfigsTab secCfgAssertsTab;

    /**
     * Placeholders that selectedTabChange matches by identity, not by text, so the exact instance
     * added as a tab must be the one compared.
     */
    private final Label lblKeyStore = new Label(I18nHelper.str("keystores"));
    private final Label lblPolicy = new Label(I18nHelper.str("policies"));
    private final Label lblSecCfg = new Label(I18nHelper.str("security.configs"));

    /**
     * Constructor.
     */
    public AccordionView() {
        init();
    }

    /**
     * Post constructor init.
     */
    private void init() {
        setSizeFull();
        setStyleName("borderless");

        /*
         * note - placeholder labels are swapped for the real components when their tab is selected (lazy instantiation)
         */
        addTab(getKeyStoreView(), TAB_KEYSTORE, ResourceUtils.getIcon(ICON_KEYSTORE));
        // The order of the addTab calls fixes the order in which the tabs appear.
        addTab(lblPolicy, TAB_POLICIES, ResourceUtils.getIcon(ICON_POLICIES));
        addTab(lblSecCfg, TAB_SEC_CONFIGS, ResourceUtils.getIcon(ICON_SEC_CONFIGS));
        
        // Registers this accordion as its own listener, so selectedTabChange runs each time a
        // different tab is selected.
        addListener(this);
    }

    /**
     * Lazy instantiate the <tt>KeyStore</tt> view.
     */
    private KeyStoreTab getKeyStoreView(){
        if (ksView == null){
            ksView = new KeyStoreTab();
        }
        return ksView;
    }

    /**
     * Lazy instantiate the <tt>Policy</tt> view.
     */
    private PolicyFilesTab getPoliciesTab(){
        if (policyFilesTab == null){
            // The policy view comes from the PolicyFilesTab.get factory rather than a constructor,
            // and is cached so later selections reuse it.
            policyFilesTab = PolicyFilesTab.get();
        }
        return policyFilesTab;
    }

    /**
     * Lazy instantiate the <tt>SecurityConfig</tt> view.
     */
    private SecurityConfigsTab getSecurityConfigsTab(){
        if (secCfgAssertsTab == null){
            secCfgAssertsTab = new SecurityConfigsTab();
        }
        return secCfgAssertsTab;
    }

    @Override
    public void selectedTabChange(TabSheet.SelectedTabChangeEvent event) {
        // Once replaced, the real view is the selected component and matches no placeholder, so
        // selecting that tab again changes nothing here.
        Component c = getSelectedTab();
        if (c == lblKeyStore){
            this.replaceComponent(c, getKeyStoreView());
        }else if (c == lblPolicy){
            this.replaceComponent(c, getPoliciesTab());
        }else if (c == lblSecCfg){
            this.replaceComponent(c, getSecurityConfigsTab());
        }
    }




}
