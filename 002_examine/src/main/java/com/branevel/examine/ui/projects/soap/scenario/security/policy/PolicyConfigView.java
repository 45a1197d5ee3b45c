/*
 * Parent panel that switches between three child editors for policy-based security: existing
 * global configs, a locally chosen policy file, or the policy embedded in the WSDL. Choosing an
 * option swaps the matching child into vlConfig and records it in currentConfigView. update
 * delegates to that child after clearing the kind of config the other option would use. display
 * works the other way, picking the option from the scenario's configs. currentScenario is
 * remembered so a child shown after a later switch is filled with it.
 */
package com.branevel.examine.ui.projects.soap.scenario.security.policy;

import com.branevel.examine.config.ConfigUtil;
import com.branevel.examine.domain.i18n.I18nHelper;
import com.branevel.examine.domain.soap.scenario.SoapScenario;
import com.branevel.examine.domain.soap.security.PolicySecurityConfig;
import com.branevel.examine.domain.soap.security.SecurityConfig;
import com.branevel.examine.domain.soap.security.SecurityConfigManager;
import com.branevel.examine.ui.projects.soap.scenario.security.ExistingSecurityConfigsView;
import com.branevel.examine.ui.projects.soap.scenario.viewers.IScenarioDetailsViewer;
import com.branevel.examine.ui.projects.soap.scenario.viewers.IScenarioUpdater;
import com.vaadin.data.Property;
import com.vaadin.ui.Component;
import com.vaadin.ui.Label;
import com.vaadin.ui.OptionGroup;
import com.vaadin.ui.VerticalLayout;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Parent view for WS-SecurityPolicy based security configuration.
 *
 */
public class PolicyConfigView extends VerticalLayout implements IScenarioUpdater, IScenarioDetailsViewer {
   
	/**
	 * These translated strings are both the option items and the values the change listener
	 * compares against with equals.
	 */
	public static final String GLOBAL_SECURITY = I18nHelper.str("global.configuration");
	public static final String LOCAL_SECURITY = I18nHelper.str("local.configuration");
	public static final String USE_WSDL_POLICY = I18nHelper.str("use.wsdl.policy");
	public static final String CAPTION = I18nHelper.str("ws.securitypolicy.security.configuration");
	public static final String STYLE_NAME = "security-description";
	private ExistingSecurityConfigsView existingConfigsView;
	private LocalPolicyConfigView localConfigView;
	private UseWsdlPolicyConfigView useWsdlPolicyConfigView;
	/**
	 * Set only by displayConfigView. update compares it by identity with the lazy getters'
	 * instances.
	 */
	private Component currentConfigView;
	private OptionGroup optSecConfig;
	private VerticalLayout vlConfig;
	private static final Logger logger = LoggerFactory.getLogger(PolicyConfigView.class);
	private SoapScenario currentScenario;
	
	public PolicyConfigView() {
		super();
		initUI();
	}

	private void initUI() {
		
		setSpacing(true);
		
		addHeader();
		
		optSecConfig = new OptionGroup();
		optSecConfig.addItem(GLOBAL_SECURITY);
		optSecConfig.addItem(LOCAL_SECURITY);
		optSecConfig.addItem(USE_WSDL_POLICY);
		// Immediate mode sends each option change to the server at once, so the child view swaps
		// without a separate submit.
		optSecConfig.setImmediate(true);
		optSecConfig.addListener(new Property.ValueChangeListener() {
			public void valueChange(Property.ValueChangeEvent event) {
				Object value = event.getProperty().getValue();
				if (value.equals(GLOBAL_SECURITY)) {
					showExistingSecurityConfigs();
				} else if (value.equals(USE_WSDL_POLICY)) {
					showUseWsdlPolicyConfig();
				} else { //Show local config
					showLocalSecurityConfig();
				}
			}			
		});
		addComponent(optSecConfig);
		// Selecting fires the listener, which shows the existing-configs view, so
		// currentConfigView is set from construction. It is not displayed with a scenario because
		// currentScenario is still null. getSecurityConfigLayout creates vlConfig lazily, so it
		// exists before being added below.
		optSecConfig.select(GLOBAL_SECURITY);
		VerticalLayout vlCfg = getSecurityConfigLayout();
		addComponent(vlCfg);
		// Gives the child area all remaining vertical space.
		setExpandRatio(vlCfg, 1f);
	}
	
	private void addHeader() {
		Label lblHdr = new Label(CAPTION);	
		lblHdr.setHeight("30px");
		lblHdr.addStyleName(STYLE_NAME);			
		addComponent(lblHdr);
	}

	private VerticalLayout getSecurityConfigLayout() {
		if (vlConfig == null) {
			vlConfig = new VerticalLayout();
			vlConfig.setWidth("100%");
		}
		return vlConfig;
	}

	/**
	 * A null scenario is ignored. The local and WSDL branches clear the global reference before
	 * the child writes its own config. The global branch deletes the scenario's local config
	 * before the existing-configs view assigns one. If currentConfigView matches none of the three
	 * children, nothing changes.
	 */
	@Override
	public void update(SoapScenario scenario) {
		if (scenario != null) {
			currentScenario = scenario;
			logger.trace(I18nHelper.str("updating.scenario.with.non.policy.security.config.view.info"));
			if (currentConfigView == getLocalConfigView()) {
				logger.trace(I18nHelper.str("using.local.config.view.to.update.scenario"));
				scenario.setGlobalSecurityConfig(null);
				getLocalConfigView().update(scenario);
			} else if (currentConfigView == getExistingConfigsView()) {
				logger.trace(I18nHelper.str("updating.scenario.with.existing.config.detail"));
				removeLocalConfig(scenario);
				getExistingConfigsView().update(scenario);
			} else if (currentConfigView == getUseWsdlConfigView()) {
				logger.trace(I18nHelper.str("updating.scenario.with.wsdl.based.policy.detail"));
				scenario.setGlobalSecurityConfig(null);
				getUseWsdlConfigView().update(scenario);
			}
		}		
	}

	/**
	 * A local PolicySecurityConfig wins over a global one; its useWsdlPolicy flag picks WSDL or
	 * local. Selecting an option fires the listener, which already displays the child with
	 * currentScenario, so the explicit display call repeats that work. Neither kind of policy
	 * config falls back to the child that is already showing.
	 */
	@Override
	public void display(SoapScenario scenario) {
		if (scenario == null)
			return;
		
		currentScenario = scenario;
		SecurityConfig localConfig = scenario.getSecurityConfig();
		SecurityConfig globalCfg = scenario.getGlobalSecurityConfig();
		if (localConfig instanceof PolicySecurityConfig) {
			PolicySecurityConfig policyCfg = (PolicySecurityConfig)localConfig;
			if (policyCfg.isUseWsdlPolicy()) {
				logger.debug(I18nHelper.str("configuring.security.using.wsdl.based.policy.config.view"));
				optSecConfig.select(USE_WSDL_POLICY);
				getUseWsdlConfigView().display(scenario);
			} else {
				logger.debug(I18nHelper.str("configuring.security.using.local.policy.based.config.view"));
				optSecConfig.select(LOCAL_SECURITY);
				getLocalConfigView().display(scenario);
			}
		} else if (globalCfg instanceof PolicySecurityConfig) {
			logger.debug(I18nHelper.str("configuring.existing.policy.security.config.view"));
			optSecConfig.select(GLOBAL_SECURITY);
			getExistingConfigsView().display(scenario);
		} else {
			// Display previous view with new scenario in it.
			((IScenarioDetailsViewer)currentConfigView).display(currentScenario);
		}		
	}
	
    /**
     * Keeps exactly one child in the config area, replacing whatever was there.
     */
    private void displayConfigView(Component view) {
    	currentConfigView = view;
    	getSecurityConfigLayout().removeAllComponents();
    	getSecurityConfigLayout().addComponent(view);
    }	
    
    private void showLocalSecurityConfig() {
    	LocalPolicyConfigView localCfgView = getLocalConfigView();
    	if (currentScenario != null) {
    		localCfgView.display(currentScenario);
    	}
    	displayConfigView(localCfgView);
    }
    
    private void showExistingSecurityConfigs() {
    	ExistingSecurityConfigsView secCfgView = getExistingConfigsView();
    	// The list of policy configs is reloaded every time the global option is chosen.
    	secCfgView.loadPolicyConfigs();
		if (currentScenario != null) {
    		secCfgView.display(currentScenario);
    	}
		displayConfigView(secCfgView);
    }
    
    private void showUseWsdlPolicyConfig() {
    	UseWsdlPolicyConfigView useWsdlView = getUseWsdlConfigView();
		if (currentScenario != null) {
			useWsdlView.display(currentScenario);
		}
		displayConfigView(useWsdlView);
		// Ports are filled after the view is attached, and the call is made even when
		// currentScenario is still null.
		useWsdlView.populateAvailablePorts(currentScenario);
	}
	    
    /**
     * Lazy getters keep a single instance of each child, which the identity checks in update rely
     * on.
     */
    private LocalPolicyConfigView getLocalConfigView() {
    	if (localConfigView == null) {
    		localConfigView = new LocalPolicyConfigView();
    	}
    	return localConfigView;
    }
    
    private ExistingSecurityConfigsView getExistingConfigsView() {
    	if (existingConfigsView == null) {
    		existingConfigsView = new ExistingSecurityConfigsView();
    	}
    	return existingConfigsView;
    }    
    
    private UseWsdlPolicyConfigView getUseWsdlConfigView() {
		if (useWsdlPolicyConfigView == null) {
			useWsdlPolicyConfigView = new UseWsdlPolicyConfigView();
		}
		return useWsdlPolicyConfigView;
	}    
    
	/**
	 * Detaches the scenario's own config and deletes it by config and scenario id. A null scenario
	 * or a scenario with no config is a no-op.
	 */
	private void removeLocalConfig(SoapScenario scenario) {
		if (scenario != null) {
			SecurityConfig secCfg = scenario.getSecurityConfig();
			if (secCfg != null) {
				scenario.setSecurityConfig(null);
				SecurityConfigManager cfgMgr = ConfigUtil.get().getBean(SecurityConfigManager.class);
				cfgMgr.deleteConfigInScenario(secCfg.getId(), scenario.getId());
			}
		}
	}      
}
