/*
 * Edits the outbound (request) part of a non-policy WS-Security config. A checkbox turns it on or
 * off, and a menu adds one tab per assertion kind to a SecurityComponentTabSheet or removes all
 * the tabs. The tab sheet exists only on demand: getConfigTabs creates and adds it, and clear
 * removes it. configSecurity loads a scenario's stored assertions into tabs, and getOutboundConfig
 * turns the tabs back into an OutboundSecurity. isSecurityEnabled reads the checkbox, whose state
 * also decides whether the menu and the tabs are enabled.
 */
package com.branevel.examine.ui.projects.soap.scenario.security.nonpolicy;

import com.branevel.examine.domain.i18n.I18nHelper;
import com.branevel.examine.domain.soap.scenario.SoapScenario;
import com.branevel.examine.domain.soap.security.NonPolicySecurityConfig;
import com.branevel.examine.domain.soap.security.OutboundSecurity;
import com.branevel.examine.domain.soap.security.SecurityConfig;
import com.branevel.examine.domain.soap.security.assertions.BaseSecurityAssertion;
import com.branevel.examine.ui.projects.soap.scenario.security.asserts.EncryptionComponent;
import com.branevel.examine.ui.projects.soap.scenario.security.asserts.SAMLComponent;
import com.branevel.examine.ui.projects.soap.scenario.security.asserts.SecurityComponentTabSheet;
import com.branevel.examine.ui.projects.soap.scenario.security.asserts.SignatureComponent;
import com.branevel.examine.ui.projects.soap.scenario.security.asserts.TimestampComponent;
import com.branevel.examine.ui.projects.soap.scenario.security.asserts.UsernameTokenComponent;
import com.branevel.examine.ui.projects.soap.scenario.security.asserts.X509TokenComponent;
import com.branevel.examine.ui.utils.ResourceUtils;
import com.vaadin.data.Property;
import com.vaadin.ui.CheckBox;
import com.vaadin.ui.MenuBar;
import com.vaadin.ui.VerticalLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

public class OutboundSecurityConfigView extends VerticalLayout{
	public static final String ICON_ADD = "/icons/add.gif";
	public static final String ICON_DELETE = "/icons/delete.gif";
	private static final String MENU_ADD = I18nHelper.str("add");
	private static final String MENU_DELETE = I18nHelper.str("remove.all");
	private MenuBar menu;
	private SecurityComponentTabSheet cfgTabs;
	/**
	 * Holds the OutboundSecurity of the last loaded non-policy config, or the one created in
	 * getOutboundConfig; it is null right after loading a scenario whose config is not non-policy.
	 */
	private OutboundSecurity outboundSec;
	private CheckBox cbEnableSec;
	private SoapScenario currentScenario;
	public OutboundSecurityConfigView(){		
		buildLayout();
	}
	public boolean isSecurityEnabled(){
		// Boolean.TRUE.equals also gives false when the checkbox value is null.
		return Boolean.TRUE.equals(cbEnableSec.getValue());
	}
	private void buildLayout(){
		setSpacing(true);
		setMargin(true, false, false, false);
		addSecEnabledField();
		addComponent(getMenu());
	}
	private void addSecEnabledField(){
		cbEnableSec = new CheckBox(I18nHelper.str("enable.request.security"));
		cbEnableSec.setImmediate(true);
		cbEnableSec.addListener(new Property.ValueChangeListener(){
			@Override
			public void valueChange(Property.ValueChangeEvent event) {
				toggleFields(Boolean.TRUE.equals(event.getProperty().getValue()));
			}
		});
		// Starts unchecked; getMenu creates the menu disabled to match.
		cbEnableSec.setValue(false);
		addComponent(cbEnableSec);
	}
	private void toggleFields(boolean isEnabled){
		getMenu().setEnabled(isEnabled);
		// The tab sheet may not exist yet, and a sheet created later follows the checkbox only
		// once this method runs again.
		if(cfgTabs != null){
			cfgTabs.setEnabled(isEnabled);
		}
	}
	private MenuBar getMenu() {
		if(menu == null){
			menu = new MenuBar();
			// The Add item has no command of its own; each sub-item opens the tab for one
			// assertion kind, creating the sheet if needed.
			MenuBar.MenuItem mnuAdd = menu.addItem(MENU_ADD, ResourceUtils.getIcon(ICON_ADD), null);
			mnuAdd.addItem(TimestampComponent.CAPTION, new MenuBar.Command(){
				public void menuSelected(MenuBar.MenuItem selectedItem) {
					getConfigTabs().showTimestampTab();
				}
			});
			mnuAdd.addItem(UsernameTokenComponent.CAPTION, new MenuBar.Command(){
				public void menuSelected(MenuBar.MenuItem selectedItem) {
					getConfigTabs().showUsernameTokenTab();
				}
			});
			mnuAdd.addItem(SignatureComponent.CAPTION, new MenuBar.Command(){
				public void menuSelected(MenuBar.MenuItem selectedItem) {
					getConfigTabs().showSignatureTab();
				}
			});
			mnuAdd.addItem(EncryptionComponent.CAPTION, new MenuBar.Command(){
				public void menuSelected(MenuBar.MenuItem selectedItem) {
					getConfigTabs().showEncryptionTab();
				}
			});
			mnuAdd.addItem(SAMLComponent.CAPTION, new MenuBar.Command(){
				public void menuSelected(MenuBar.MenuItem selectedItem) {
					getConfigTabs().showSAMLTab();
				}
			});
			mnuAdd.addItem(X509TokenComponent.CAPTION, new MenuBar.Command(){
				public void menuSelected(MenuBar.MenuItem selectedItem) {
					getConfigTabs().showX509Tab();
				}
			});
			menu.addItem(MENU_DELETE, ResourceUtils.getIcon(ICON_DELETE), new MenuBar.Command(){
				public void menuSelected(MenuBar.MenuItem selectedItem) {
					clear();
				}
			});
			menu.setEnabled(false);
		}
		return menu;
	}
	private void clear(){
		// getConfigTabs is called first so that there is always a sheet to clear; afterwards
		// cfgTabs is null, and the next getConfigTabs builds a new, empty sheet.
		getConfigTabs().clear();
		removeComponent(cfgTabs);
		cfgTabs = null;
	}
	private SecurityComponentTabSheet getConfigTabs() {
		if(cfgTabs == null){
			cfgTabs = new SecurityComponentTabSheet();
			addComponent(cfgTabs);
		}
		// The scenario is set on every call, so the tabs always work with the scenario last passed
		// to configSecurity, even on a sheet created earlier.
		cfgTabs.setCurrentScenario(currentScenario);
		return cfgTabs;
	}
	/**
	 * Only non-policy configs are loaded, and their assertions, if any, replace the previous tabs.
	 * For any other config, the previous tabs and checkbox state stay as they were.
	 */
	public void configSecurity(SoapScenario scenario){
		if(scenario != null){
			currentScenario = scenario;
			outboundSec = null;
			SecurityConfig secCfg = scenario.getSecurityConfig();
			if(secCfg instanceof NonPolicySecurityConfig){
				outboundSec = ((NonPolicySecurityConfig)secCfg).getOutboundSecurity();
				
				// suck up previously configured assertions, if any
				clear();
				if(outboundSec != null && !outboundSec.getSecurityAssertions().isEmpty()){
					getConfigTabs().setCurrentScenario(scenario);
					Set<BaseSecurityAssertion> assertions = outboundSec.getSecurityAssertions();
					if(assertions != null){
						List<BaseSecurityAssertion> asserts = new ArrayList<BaseSecurityAssertion>(assertions);
						// Assertions are sorted by BaseSecurityAssertion's natural order, so the
						// tabs open in a fixed order rather than in the set's iteration order.
						Collections.sort(asserts);
						for(BaseSecurityAssertion assertion : asserts){
							getConfigTabs().configureAssertion(assertion);
						}
					}
				}				
				cbEnableSec.setValue(((NonPolicySecurityConfig)secCfg).isOutboundSecurityEnabled());
				// Called directly because setValue notifies the listener only on a change, and the
				// tabs just built would otherwise not be switched to match the checkbox.
				toggleFields(isSecurityEnabled());
			}
		}
	}
	public OutboundSecurity getOutboundConfig() {
		// Reuses the OutboundSecurity taken from the loaded config when there is one, and replaces
		// its assertions with those configured in the tabs; with no tabs, getConfigTabs adds an
		// empty sheet, and the set ends up empty.
		if(outboundSec == null){
			outboundSec = new OutboundSecurity();
		}
		outboundSec.getSecurityAssertions().clear();
		outboundSec.getSecurityAssertions().addAll(getConfigTabs().getConfiguredAssertions());
		return outboundSec;
	}
	
}
