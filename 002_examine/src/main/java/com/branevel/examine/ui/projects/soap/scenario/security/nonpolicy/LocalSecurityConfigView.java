/*
 * Edits one scenario's own non-policy WS-Security settings through two tabs, one for outbound
 * (request) security and one for inbound security, with a save-as link above them. display pushes
 * the scenario into both tab views. update pulls their state back into a NonPolicySecurityConfig
 * on the scenario, replacing any global or policy-based config. The save-as link instead copies
 * the same tab state into a new global config, which is cloned and saved through
 * SecurityConfigManager without touching the scenario. Both tab views are created once and reused,
 * so each call sees the state the user last edited.
 */
package com.branevel.examine.ui.projects.soap.scenario.security.nonpolicy;

import com.branevel.examine.ExamineApp;
import com.branevel.examine.config.ConfigUtil;
import com.branevel.examine.domain.i18n.I18nHelper;
import com.branevel.examine.domain.soap.scenario.SoapScenario;
import com.branevel.examine.domain.soap.security.InboundSecurity;
import com.branevel.examine.domain.soap.security.NonPolicySecurityConfig;
import com.branevel.examine.domain.soap.security.NonPolicySecurityConfigBeanUtilCloner;
import com.branevel.examine.domain.soap.security.OutboundSecurity;
import com.branevel.examine.domain.soap.security.PolicySecurityConfig;
import com.branevel.examine.domain.soap.security.SecurityConfig;
import com.branevel.examine.domain.soap.security.SecurityConfigManager;
import com.branevel.examine.domain.users.UserUtils;
import com.branevel.examine.ui.projects.soap.scenario.viewers.IScenarioDetailsViewer;
import com.branevel.examine.ui.projects.soap.scenario.viewers.IScenarioUpdater;
import com.branevel.examine.ui.utils.LinkButton;
import com.branevel.examine.ui.utils.ResourceUtils;
import com.branevel.examine.ui.utils.dialogs.InputDialog;
import com.vaadin.ui.Button;
import com.vaadin.ui.HorizontalLayout;
import com.vaadin.ui.TabSheet;
import com.vaadin.ui.VerticalLayout;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Components for creating/editing user-defined WS-Security configurations without policies.
 * 
 */
public class LocalSecurityConfigView extends VerticalLayout implements IScenarioDetailsViewer, IScenarioUpdater {
	private static final Logger logger = LoggerFactory.getLogger(LocalSecurityConfigView.class);
	public static final String LBL_OUTBOUND_SEC = I18nHelper.str("outbound.security");
	public static final String LBL_INBOUND_SEC = I18nHelper.str("inbound.security");
	public static final String LBL_SAVE = I18nHelper.str("save.as");
	public static final String ICON_SAVE = "/icons/save.gif";
	public static final String LBL_SAVE_AS_DLG_CAPTION = I18nHelper.str("save.as.global.configuration");
	public static final String ICON_OUTSEC = "/icons/sec-outbound.png";
	public static final String ICON_INSEC = "/icons/sec-inbound.png";
	/**
	 * Both sub-views are created on first use by their getters; the code always goes through the
	 * getters, not these fields, so it never sees null.
	 */
	private OutboundSecurityConfigView reqConfig;
	private InboundSecurityConfigView resConfig;
	
	private TabSheet cfgTabs;
	public LocalSecurityConfigView(){
		buildLayout();
	}
	private void buildLayout(){
		// The save link is added before the tab sheet so it sits above the tabs in this vertical
		// layout.
		addSaveButton();
		addConfigTabs();
	}
	protected void addConfigTabs(){
		cfgTabs = getConfigTabs();
		addComponent(cfgTabs);
	}
	protected void addSaveButton(){
		HorizontalLayout hlBtns = new HorizontalLayout();
		
		hlBtns.addComponent(new LinkButton(LBL_SAVE, ICON_SAVE, new Button.ClickListener() {
			public void buttonClick(Button.ClickEvent event) {
				saveConfiguration();
			}
		}));
		addComponent(hlBtns);
		hlBtns.setMargin(true, false, true, false);
	}
	/**
	 * Populates the editor with the given scenario.
	 * @param scenario
	 */
	@Override
	public void display(SoapScenario scenario) {
		// A null scenario leaves both tabs as they were.
		if(scenario != null) {
			getOutboundSecurityConfig().configSecurity(scenario);
			getInboundSecurityConfig().configSecurity(scenario);
		}
	}
	@Override
	public void update(SoapScenario scenario){
		if(scenario != null){
			SecurityConfig secCfg = scenario.getSecurityConfig();
			// A scenario edited here keeps only a local config, so any reference to a global
			// config is dropped before the local one is written.
			if(scenario.getGlobalSecurityConfig() != null){
				// existing already, just set it to null
				scenario.setGlobalSecurityConfig(null);
			}
			// A policy-based config cannot hold the non-policy settings, so it is deleted from the
			// scenario through the manager, and secCfg is cleared so that the next block builds a
			// fresh one.
			if(secCfg instanceof PolicySecurityConfig){
				logger.debug(I18nHelper.str("replacing.policy.based.security.with.local.non.policy.security.config"));
				SecurityConfigManager secCfgMgr = ConfigUtil.get().getBean(SecurityConfigManager.class);
				logger.debug(I18nHelper.str("deleting.existing.security.config"), secCfg.getName());
				secCfgMgr.deleteConfigInScenario(secCfg.getId(), scenario.getId());
				logger.debug(I18nHelper.str("setting.new.nonpolicysecurityconfig.instance.in.scenario"), scenario.getName());
				secCfg = null;
			}
			if(secCfg == null){
				// For a scenario named "Order" the new config is named "Order_WSS_Config"; it is
				// marked local and owned by the scenario's owner as reported by UserUtils.
				String cfgName = scenario.getName() + "_WSS_Config";
				secCfg = new NonPolicySecurityConfig(cfgName);
				secCfg.setGlobal(false);
				secCfg.setUserName(UserUtils.getOwner(scenario));
				scenario.setSecurityConfig(secCfg);
			}
			// Here secCfg is either the scenario's existing non-policy config or the one just
			// created, and the enabled flags and assertion sets from both tabs overwrite whatever
			// it held.
			NonPolicySecurityConfig nonPolicyCfg = (NonPolicySecurityConfig)secCfg;
			OutboundSecurity outCfg = getOutboundSecurityConfig().getOutboundConfig();
			nonPolicyCfg.setOutboundSecurity(outCfg);
			nonPolicyCfg.setOutboundSecurityEnabled(getOutboundSecurityConfig().isSecurityEnabled());
			
			InboundSecurity inCfg = getInboundSecurityConfig().getInboundSecurity();
			nonPolicyCfg.setInboundSecurity(inCfg);
			nonPolicyCfg.setInboundSecurityEnabled(getInboundSecurityConfig().isSecurityEnabled());
			
		}
	}
	public TabSheet getConfigTabs() {
		// Built once; initConfigTabs adds the outbound tab and then the inbound tab, and selects
		// the outbound one.
		if(cfgTabs == null){
			cfgTabs = new TabSheet();
			initConfigTabs();
		}
		return cfgTabs;
	}
	private void initConfigTabs() {
		cfgTabs.setStyleName("minimal");
		cfgTabs.addTab(getOutboundSecurityConfig(), LBL_OUTBOUND_SEC, ResourceUtils.getIcon(ICON_OUTSEC));
		cfgTabs.addTab(getInboundSecurityConfig(), LBL_INBOUND_SEC, ResourceUtils.getIcon(ICON_INSEC));
		cfgTabs.setSelectedTab(getOutboundSecurityConfig());
	}
	
	public OutboundSecurityConfigView getOutboundSecurityConfig() {
		if(reqConfig == null){
			reqConfig = new OutboundSecurityConfigView();
		}
		return reqConfig;
	}
	public InboundSecurityConfigView getInboundSecurityConfig() {
		if(resConfig == null){
			resConfig = new InboundSecurityConfigView();
		}
		return resConfig;
	}
	private void saveConfiguration(){
		// Opens a name prompt in the main window; OK saves under the typed name and closes the
		// dialog, while Cancel only closes it, so nothing is saved.
		final InputDialog dlg = new InputDialog(LBL_SAVE_AS_DLG_CAPTION);
		dlg.getOkButton().addListener(new Button.ClickListener(){
			public void buttonClick(Button.ClickEvent event) {
				// The text field's value is passed on as the config name just as typed.
				String name = (String) dlg.getTextField().getValue();
				saveGlobalConfig(name);
				dlg.closeDialog();
			}
			
		});
		dlg.getCancelButton().addListener(new Button.ClickListener(){
			public void buttonClick(Button.ClickEvent event) {
				ExamineApp.get().closeWindow(dlg);
			}
			
		});
		dlg.getInputLabel().setValue(I18nHelper.str("name4"));
		dlg.getTextField().focus();
		dlg.center();
		ExamineApp.get().getMainWindow().addWindow(dlg);
	}
	private void saveGlobalConfig(String name){
		// The global config is owned by the logged-in user rather than the scenario owner, and the
		// scenario itself is not changed.
		NonPolicySecurityConfig cfg = new NonPolicySecurityConfig(name);
		cfg.setGlobal(true);
		cfg.setUserName(ExamineApp.currentUser());
		
		cfg.setInboundSecurityEnabled(getInboundSecurityConfig().isSecurityEnabled());
		cfg.setOutboundSecurityEnabled(getOutboundSecurityConfig().isSecurityEnabled());
		
		cfg.setOutboundSecurity(getOutboundSecurityConfig().getOutboundConfig());
		cfg.setInboundSecurity(getInboundSecurityConfig().getInboundSecurity());
		
		try {
			SecurityConfigManager cfgMgr = ConfigUtil.get().getBean(SecurityConfigManager.class);
			// The cloned copy is what gets saved, not cfg itself, which holds the objects returned
			// by the tab views; a null clone is only logged, and the user sees no message.
			SecurityConfig clonedCfg = getClonedConfig(cfg);
			if(clonedCfg != null){
				cfgMgr.save(clonedCfg);
				ExamineApp.get().showTrayMessage(I18nHelper.str("saved.global.security.configuration") + name + "'");
			} else {
				logger.error(I18nHelper.str("could.not.clone.non.policy.security.config"));
			}
		} catch (Exception e) {
			String caption = I18nHelper.str("error.saving.security.configuration");
			logger.error(caption, e);
			ExamineApp.get().showError(caption, e.getMessage());
		}
	}
	private SecurityConfig getClonedConfig(NonPolicySecurityConfig config) {
		return new NonPolicySecurityConfigBeanUtilCloner().getClonedConfig(config);
	}
}
