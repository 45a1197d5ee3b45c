/*
 * Lets the user choose between a scenario-specific (local) non-policy security config and one of
 * the existing global ones, using a two-option group that swaps the matching editor into a shared
 * layout. display picks the option that fits the scenario's current configs. update hands the
 * scenario to whichever editor is showing, then removes the other kind of config. currentScenario
 * is kept so that switching the option later shows the new editor with the same scenario. Both
 * editors are created once and reused.
 */
package com.branevel.examine.ui.projects.soap.scenario.security.nonpolicy;

import com.branevel.examine.config.ConfigUtil;
import com.branevel.examine.domain.i18n.I18nHelper;
import com.branevel.examine.domain.soap.scenario.SoapScenario;
import com.branevel.examine.domain.soap.security.NonPolicySecurityConfig;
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
 * Configures non-policy security for a scenario;
 * both global and local configurations supported.
 *
 */
public class NonPolicyConfigView extends VerticalLayout implements IScenarioDetailsViewer, IScenarioUpdater {
	public static final String GLOBAL_SECURITY = I18nHelper.str("global.configuration");
	public static final String LOCAL_SECURITY = I18nHelper.str("local.configuration");
	public static final String CAPTION = I18nHelper.str("non.policy.ws.security.configuration1");
	public static final String STYLE_NAME = "security-description";
	private ExistingSecurityConfigsView existingConfigsView; // existing global configs
	private LocalSecurityConfigView localConfigView; // this scenario-specific config
	/**
	 * Compared by identity in update to decide which editor writes back to the scenario.
	 */
	private Component currentConfigView; // one of the two above views
		
	private OptionGroup optSecConfig;
	private VerticalLayout vlConfig;
	private static final Logger logger = LoggerFactory.getLogger(NonPolicyConfigView.class);
	private SoapScenario currentScenario;
	
	public NonPolicyConfigView(){
		initUI();
	}
	private void initUI(){
		setSpacing(true);
		
		addHeader();
	
		optSecConfig = new OptionGroup();
		// Because null selection is not allowed, the listener always receives one of the two
		// labels, so value.equals never runs on null.
		optSecConfig.setNullSelectionAllowed(false);
		optSecConfig.addItem(LOCAL_SECURITY);
		optSecConfig.addItem(GLOBAL_SECURITY);
		optSecConfig.setImmediate(true);
		optSecConfig.addListener(new Property.ValueChangeListener(){
			@Override
			public void valueChange(Property.ValueChangeEvent event) {
				Object value = event.getProperty().getValue();
				if(value.equals(GLOBAL_SECURITY)){
					showExistingSecurityConfigs();
				} else {
					showLocalSecurityConfig();
				}
			}
		});
		addComponent(optSecConfig);
		// Selecting here fires the listener, which puts the local editor into vlConfig;
		// currentScenario is still null at this point, so the editor is shown without a scenario.
		optSecConfig.select(LOCAL_SECURITY); //do this after the listener gets added
		VerticalLayout vlCfg = getSecurityConfigLayout();
		addComponent(vlCfg);
		// The config layout takes all the spare height below the header and the options.
		setExpandRatio(vlCfg, 1.0f);
	}
	private void addHeader(){
		Label lblHdr = new Label(CAPTION);
		lblHdr.setHeight("30px");
		lblHdr.addStyleName(STYLE_NAME);
		addComponent(lblHdr);
	}
	private VerticalLayout getSecurityConfigLayout() {
		if(vlConfig == null){
			vlConfig = new VerticalLayout();
			vlConfig.setWidth("100%");
		}
		return vlConfig;
	}
	@Override
	public void display(SoapScenario scenario) {
		if(scenario != null) {
			currentScenario = scenario;
			SecurityConfig localConfig = scenario.getSecurityConfig();
			SecurityConfig globalCfg = scenario.getGlobalSecurityConfig();
			// A local non-policy config wins over a global one. select fires the listener only
			// when the selection changes, so the show method is also called directly to make sure
			// the editor is refreshed with this scenario.
			if(localConfig instanceof NonPolicySecurityConfig){   //local config exists
				logger.debug(I18nHelper.str("configuring.security.using.local.non.policy.config.view"));
				optSecConfig.select(LOCAL_SECURITY);
				showLocalSecurityConfig();
			} else if(globalCfg instanceof NonPolicySecurityConfig) {  // global exists
				logger.debug(I18nHelper.str("configuring.existing.non.policy.security.config.view"));
				optSecConfig.select(GLOBAL_SECURITY);
				showExistingSecurityConfigs();
			} else { // use current config view
				((IScenarioDetailsViewer)currentConfigView).display(currentScenario);
			}
		}
	}
	private void showExistingSecurityConfigs() {
		ExistingSecurityConfigsView secCfgView = getExistingConfigsView();
		// The list of global non-policy configs is reloaded each time the global view is shown.
		secCfgView.loadNonPolicyConfigs();
		if(currentScenario != null){
			secCfgView.display(currentScenario);
		}
		displayConfigView(secCfgView);
	}
	private void showLocalSecurityConfig() {
		LocalSecurityConfigView localCfgView = getLocalConfigView();
		if(currentScenario != null){
			localCfgView.display(currentScenario);
		}
		displayConfigView(localCfgView);
	}
	/**
	 * vlConfig holds one editor at a time; the previous editor is removed but kept in its field,
	 * so its state survives a later switch back.
	 */
	private void displayConfigView(Component view){
		currentConfigView = view;
		getSecurityConfigLayout().removeAllComponents();
		getSecurityConfigLayout().addComponent(view);
	}
	private LocalSecurityConfigView getLocalConfigView() {
		if(localConfigView == null){
			localConfigView = new LocalSecurityConfigView();
		}
		return localConfigView;
	}
	private ExistingSecurityConfigsView getExistingConfigsView() {
		if(existingConfigsView == null){
			existingConfigsView = new ExistingSecurityConfigsView();
		}
		return existingConfigsView;
	}
	@Override
	public void update(SoapScenario scenario) {
		if(scenario != null){
			currentScenario = scenario;
			logger.trace(I18nHelper.str("updating.scenario.with.non.policy.security.config.view.info"));
			// Only the editor on screen writes back. The local path clears the global reference,
			// and the global path deletes the local config, so the scenario ends up with one kind
			// only.
			if(currentConfigView == getLocalConfigView()){
				logger.trace(I18nHelper.str("using.local.config.view.to.update.scenario"));
				getLocalConfigView().update(scenario);
				scenario.setGlobalSecurityConfig(null);
			} else if (currentConfigView == getExistingConfigsView()){
				logger.trace(I18nHelper.str("updating.scenario.with.existing.config.detail"));
				getExistingConfigsView().update(scenario);
				removeLocalConfig(scenario); // delete the old one
			}
		}
	}
	private void removeLocalConfig(SoapScenario scenario){
		// Detaches the scenario's own config and deletes it through SecurityConfigManager by its
		// id and the scenario's id; a scenario without one is left as it is.
		if(scenario != null){
			SecurityConfig secCfg = scenario.getSecurityConfig();
			if(secCfg != null){
				scenario.setSecurityConfig(null);
				SecurityConfigManager cfgMgr = ConfigUtil.get().getBean(SecurityConfigManager.class);
				cfgMgr.deleteConfigInScenario(secCfg.getId(), scenario.getId());
			}
		}
	}
}
