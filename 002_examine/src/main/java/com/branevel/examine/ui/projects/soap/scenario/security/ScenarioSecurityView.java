/*
 * Lets the user pick a WS-Security configuration type for a scenario and shows the matching editor
 * below the choice. The type select lists every SecurityConfigType, and changing it calls
 * switchConfig. For both configuration types, switchConfig discards the cached editor, builds a
 * new one and displays the current scenario in it. display derives the type from the scenario,
 * preferring its global configuration over its own. update hands the scenario to the editor of the
 * selected type, or clears both configurations for NONE.
 */
package com.branevel.examine.ui.projects.soap.scenario.security;

import com.branevel.examine.domain.i18n.I18nHelper;
import com.branevel.examine.domain.soap.scenario.SoapScenario;
import com.branevel.examine.domain.soap.security.NonPolicySecurityConfig;
import com.branevel.examine.domain.soap.security.PolicySecurityConfig;
import com.branevel.examine.domain.soap.security.SecurityConfig;
import com.branevel.examine.ui.projects.soap.scenario.security.nonpolicy.NonPolicyConfigView;
import com.branevel.examine.ui.projects.soap.scenario.security.policy.PolicyConfigView;
import com.branevel.examine.ui.projects.soap.scenario.viewers.IScenarioDetailsViewer;
import com.branevel.examine.ui.projects.soap.scenario.viewers.IScenarioUpdater;
import com.vaadin.data.Item;
import com.vaadin.data.Property;
import com.vaadin.ui.Component;
import com.vaadin.ui.HorizontalLayout;
import com.vaadin.ui.Label;
import com.vaadin.ui.NativeSelect;
import com.vaadin.ui.Panel;
import com.vaadin.ui.VerticalLayout;

public class ScenarioSecurityView extends VerticalLayout implements
        IScenarioDetailsViewer, IScenarioUpdater {

    public static final String STYLE_NAME = "security-header";
    public static final String DESCRIPTION = I18nHelper
            .str("ws.security.settings");

    public static final String LBL_CONFIG_TYPE = I18nHelper
            .str("configuration.type");

    public static final String PROP_NAME = "name";

    public static final String STYLE_CONFIG_TYPE = "config-type";

    private NativeSelect selCfgType;

    private Panel panelCfgView;
    NonPolicyConfigView nonPolicyView;
    PolicyConfigView policyView;

    /**
     * Kept so that editors created by a later type change can be shown the scenario last passed to
     * display.
     */
    private SoapScenario currentScenario;

    public ScenarioSecurityView() {
        initUI();
    }

    private void initUI() {
        setSpacing(true);
        setMargin(true, false, false, false);

        addHeader();
        addConfigTypeOptions();
        addConfigView();
    }

    private void addHeader() {
        Label lblHdr = new Label(DESCRIPTION);
        lblHdr.setHeight("25px");
        lblHdr.addStyleName(STYLE_NAME);

        addComponent(lblHdr);
    }

    private void addConfigView() {
        panelCfgView = new Panel();
        panelCfgView.setStyleName("light");
        panelCfgView.setWidth("100%");
        addComponent(panelCfgView);
    }

    private void addConfigTypeOptions() {
        HorizontalLayout hl = new HorizontalLayout();
        hl.setSpacing(true);

        Label lblConfig = new Label(LBL_CONFIG_TYPE);
        lblConfig.addStyleName(STYLE_CONFIG_TYPE);
        hl.addComponent(lblConfig);

        selCfgType = new NativeSelect();
        // No empty entry is offered to the user.
        selCfgType.setNullSelectionAllowed(false);
        selCfgType.setWidth("300px");
        selCfgType.setImmediate(true);
        // Together with immediate mode, each user choice reaches the server at once and rebuilds
        // the editor below.
        selCfgType.addListener(new Property.ValueChangeListener() {

            @Override
            public void valueChange(Property.ValueChangeEvent event) {
                switchConfig();
            }
        });

        selCfgType.addContainerProperty(PROP_NAME, String.class, "");
        selCfgType.setItemCaptionPropertyId(PROP_NAME);

        SecurityConfigType[] configs = SecurityConfigType.values();
        for (SecurityConfigType cfg : configs) {
            Item i = selCfgType.addItem(cfg);
            // The caption comes from SecurityConfigType.toString, which returns the localized
            // label.
            i.getItemProperty(PROP_NAME).setValue(cfg.toString());
        }

        hl.addComponent(selCfgType);

        addComponent(hl);
    }

    /**
     * Any non-null view passed in must implement IScenarioDetailsViewer because of the cast; a
     * null view just empties the panel, which is how NONE is shown.
     */
    private void populateConfigView(Component view) {
        panelCfgView.removeAllComponents();
        if (view != null) {
            panelCfgView.addComponent(view);
            ((IScenarioDetailsViewer) view).display(currentScenario);
        }
    }

    private void switchConfig() {
        SecurityConfigType cfg = getCurrentConfig();
        if (cfg != null) {
            switch (cfg) {
            case NONE:
                handleNoSecurity();
                break;
            case NON_POLICY_CONFIG:
                // Dropping the cached editor makes each switch build a fresh one, which is then
                // displayed with currentScenario.
                nonPolicyView = null;
                handleNonPolicyConfig();
                break;
            case POLICY_CONFIG:
                policyView = null;
                handlePolicyConfig();
                break;
            }
        }
    }

    private void handleNonPolicyConfig() {
        NonPolicyConfigView view = getNonPolicyView();
        if (view != null) {
            populateConfigView(view);
        }
    }

    private void handlePolicyConfig() {
        PolicyConfigView view = getPolicyView();
        if (view != null) {
            populateConfigView(view);
        }
    }

    private SecurityConfigType getCurrentConfig() {
        return (SecurityConfigType) selCfgType.getValue();
    }

    private void handleNoSecurity() {
        populateConfigView(null);
    }

    private PolicyConfigView getPolicyView() {
        if (policyView == null) {
            policyView = new PolicyConfigView();
        }

        return policyView;
    }

    private NonPolicyConfigView getNonPolicyView() {
        if (nonPolicyView == null) {
            nonPolicyView = new NonPolicyConfigView();
        }

        return nonPolicyView;
    }

    @Override
    public void display(SoapScenario scenario) {
        currentScenario = scenario;
        // scenario must be non-null. A global configuration takes precedence, and the scenario's
        // own configuration is used only when no global one is set. Anything else, including null,
        // maps to NONE.
        SecurityConfig secCfg = scenario.getGlobalSecurityConfig();
        if (secCfg == null) {
            secCfg = scenario.getSecurityConfig();
        }
        
        if (secCfg instanceof NonPolicySecurityConfig) {
            // When the type is already selected, setValue fires no change event, so this direct
            // call is what refreshes the existing editor. When the type changes, switchConfig
            // replaces the editor and displays the scenario again.
            getNonPolicyView().display(scenario);
            selCfgType.setValue(SecurityConfigType.NON_POLICY_CONFIG);
        } else if (secCfg instanceof PolicySecurityConfig) {
            getPolicyView().display(scenario);
            selCfgType.setValue(SecurityConfigType.POLICY_CONFIG);
        } else {
            selCfgType.setValue(SecurityConfigType.NONE);
        }
    }

    @Override
    public void update(SoapScenario scenario) {
        SecurityConfigType cfgType = getCurrentConfig();
        // The select must hold a value here; each display call sets one.
        switch (cfgType) {
        case NONE:
            scenario.setSecurityConfig(null);
            scenario.setGlobalSecurityConfig(null);
            break;
        case NON_POLICY_CONFIG:
            getNonPolicyView().update(scenario);
            break;
        case POLICY_CONFIG:
            getPolicyView().update(scenario);
            break;
        }
    }
}
