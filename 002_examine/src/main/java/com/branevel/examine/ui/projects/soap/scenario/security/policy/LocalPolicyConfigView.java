/*
 * Lets the user pick one of their stored WS-SecurityPolicy files from a select box and set its
 * properties in a nested PolicyPropertiesConfigView. display reads a scenario's
 * PolicySecurityConfig and selects its policy. update checks that a policy is chosen, deletes any
 * NonPolicySecurityConfig, and attaches a new PolicySecurityConfig. Both update and the save-as
 * path fill the config through updateSecurityConfig. The select's item ids are the policy ids that
 * loadPolicies adds, and updateSecurityConfig casts them to Long to look the policy up again.
 */
package com.branevel.examine.ui.projects.soap.scenario.security.policy;

import com.branevel.examine.ExamineApp;
import com.branevel.examine.config.ConfigUtil;
import com.branevel.examine.domain.i18n.I18nHelper;
import com.branevel.examine.domain.policy.PolicyData;
import com.branevel.examine.domain.policy.PolicyManager;
import com.branevel.examine.domain.soap.scenario.SoapScenario;
import com.branevel.examine.domain.soap.security.NonPolicySecurityConfig;
import com.branevel.examine.domain.soap.security.PolicySecurityConfig;
import com.branevel.examine.domain.soap.security.SecurityConfig;
import com.branevel.examine.domain.soap.security.SecurityConfigManager;
import com.branevel.examine.ui.projects.soap.scenario.ScenarioUpdateException;
import com.branevel.examine.ui.projects.soap.scenario.viewers.IScenarioDetailsViewer;
import com.branevel.examine.ui.projects.soap.scenario.viewers.IScenarioUpdater;
import com.branevel.examine.ui.utils.LinkButton;
import com.branevel.examine.ui.utils.ResourceUtils;
import com.branevel.examine.ui.utils.dialogs.InputDialog;
import com.vaadin.data.Item;
import com.vaadin.terminal.UserError;
import com.vaadin.ui.Alignment;
import com.vaadin.ui.Button;
import com.vaadin.ui.HorizontalLayout;
import com.vaadin.ui.Label;
import com.vaadin.ui.Select;
import com.vaadin.ui.VerticalLayout;

import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * WS-SecurityPolicy based (local) security configuration view.
 */
public class LocalPolicyConfigView extends VerticalLayout
implements IScenarioDetailsViewer, IScenarioUpdater {

	/**
	 * Two translated fragments are joined, and the label at initUI renders the result as XHTML, so
	 * it is treated as markup rather than plain text.
	 */
	public static final String LBL_TITLE = I18nHelper.str("h4.select.an.existing.ws.securitypolicy.file.and") + I18nHelper.str("specify.the.configuration.properties.h4");
	public static final String ICON_REFRESH = "/icons/refresh-small.gif";
	public static final String ICON_SAVE = "/icons/save-small.ico";
    public static final String LBL_POLICY = I18nHelper.str("policy");
    public static final String LBL_REFRESH = I18nHelper.str("refresh");
    public static final String LBL_SAVE = I18nHelper.str("save.as");
    
    /**
     * Item ids are PolicyData ids and captions come from the PROP_NAME property. A null value
     * means no policy is chosen, which validateFields and saveGlobalConfig both reject.
     */
    Select selPolicy;
    /**
     * Created lazily; always reach it through getLocalPropertiesConfig so display, update and the
     * layout share one instance.
     */
    PolicyPropertiesConfigView localPropsView;
    
	/**
	 * Container property id that holds each item's caption, the policy file name.
	 */
	private static final Object PROP_NAME = "prop.name";
	
	private static final Logger logger = LoggerFactory.getLogger(LocalPolicyConfigView.class);	
    
    public LocalPolicyConfigView() {
    	super();
    	initUI();
    }
    
    private void initUI() {
    	setSpacing(true);
    	setMargin(true);
    	
    	addComponent(new Label(LBL_TITLE, Label.CONTENT_XHTML));    	

    	HorizontalLayout hlPol = new HorizontalLayout();
    	hlPol.setSpacing(true);
    	hlPol.addComponent(new Label(LBL_POLICY));
    	selPolicy = new Select();
    	// Must run before any item is added, because it declares the PROP_NAME property that
    	// loadPolicies writes into; it also fills the list once at construction.
    	configurePoliciesCombo();
    	hlPol.addComponent(selPolicy);
    	LinkButton btnRefresh = new LinkButton(LBL_REFRESH, ResourceUtils.getIcon(ICON_REFRESH),
    			new Button.ClickListener() {
					public void buttonClick(Button.ClickEvent event) {
	    				// Rebuilding the list with removeAllItems also drops the current
	    				// selection.
	    				loadPolicies();
					}					
				});
    	hlPol.addComponent(btnRefresh);
    	hlPol.setComponentAlignment(btnRefresh, Alignment.MIDDLE_CENTER);
    	
    	LinkButton btnSave = new LinkButton(LBL_SAVE, ResourceUtils.getIcon(ICON_SAVE),
    			new Button.ClickListener() {
					public void buttonClick(Button.ClickEvent event) {
	    				saveLocalPolicyAsGlobal();
					}					
				});
    	hlPol.addComponent(btnSave);
    	hlPol.setComponentAlignment(btnSave, Alignment.MIDDLE_CENTER);    	
    	
    	addComponent(hlPol);
    	addComponent(getLocalPropertiesConfig());
    	
    }
    
	/**
	 * Opens a name dialog for storing the current selection as a global config. OK closes the
	 * dialog only when saveGlobalConfig returns true, so an empty name, a taken name or a missing
	 * policy leaves it open for correction.
	 */
	private void saveLocalPolicyAsGlobal() {
		final InputDialog dlg = new InputDialog(I18nHelper.str("save.configuration"));
		dlg.getOkButton().addListener(new Button.ClickListener() {
			public void buttonClick(Button.ClickEvent event) {
				String name = (String)dlg.getTextField().getValue();
				boolean isSaved = saveGlobalConfig(name);
				if (isSaved) {
					dlg.closeDialog();
				}
			}			
		});
		dlg.getCancelButton().addListener(new Button.ClickListener() {
			public void buttonClick(Button.ClickEvent event) {
				ExamineApp.get().closeWindow(dlg);
			}			
		});
		dlg.getInputLabel().setValue(I18nHelper.str("name3"));
		dlg.getTextField().focus();
		dlg.center();
		ExamineApp.get().getMainWindow().addWindow(dlg);
	}    
    
    /**
     * Returns true only when a new config was stored. A null or empty name returns false with no
     * message. A name already used by the current user, or no selected policy, shows a
     * notification and returns false. Otherwise it builds a global PolicySecurityConfig owned by
     * the current user, fills it and saves it.
     */
    private boolean saveGlobalConfig(String name) {
    	boolean isSaved = false;
		if (StringUtils.isNotEmpty(name)) {
			SecurityConfigManager secCfgMgr = ConfigUtil.get().getBean(SecurityConfigManager.class);
			SecurityConfig cfg = secCfgMgr.getConfig(name, ExamineApp.currentUser());
			if (cfg != null) {
				ExamineApp.get().showNotification(I18nHelper.str("existing.global.config.with.same.name", name));
			} else if (selPolicy.getValue() == null) {
				ExamineApp.get().showNotification(I18nHelper.str("please.select.an.existing.security.policy"));
			} else {
				logger.info(I18nHelper.str("creating.new.global.policy.based.security.configuration.with.name"), name);
				cfg = new PolicySecurityConfig();
				cfg.setGlobal(true);
				cfg.setUserName(ExamineApp.currentUser());
				cfg.setName(name);
				// updateSecurityConfig casts to PolicySecurityConfig and also copies the nested
				// properties view into cfg, so this must run before save.
				updateSecurityConfig(cfg);
				secCfgMgr.save(cfg);
				isSaved = true;
				ExamineApp.get().showTrayMessage(I18nHelper.str("saved.security.configuration.0", cfg.getName()));
			}
		}
		return isSaved;
	}    
    
    /**
     * Configure policies combobox.
     */
    private void configurePoliciesCombo() {
    	// The default of "" gives an empty caption to any item whose file name is never set.
    	selPolicy.addContainerProperty(PROP_NAME, String.class, "");
    	selPolicy.setItemCaptionPropertyId(PROP_NAME);
    	loadPolicies();
    }

    /**
     * (Re)Loads the policies of the current user.
     */
    private void loadPolicies() {
    	// Clears the list before refilling. A null or empty result from the manager leaves the
    	// select empty.
    	selPolicy.removeAllItems();
    	PolicyManager policyMgr = ConfigUtil.get().getBean(PolicyManager.class);
		List<PolicyData> policies = policyMgr.getAllPolicies(ExamineApp.currentUser());    	
    	if (policies != null && !policies.isEmpty()) {
    		for (PolicyData policy : policies) {
    			Item item = selPolicy.addItem(policy.getId());
    			item.getItemProperty(PROP_NAME).setValue(policy.getFileName());
    		}
    	}
    }    
    
    private PolicyPropertiesConfigView getLocalPropertiesConfig() {
    	if (localPropsView == null) {
    		localPropsView = new PolicyPropertiesConfigView();
    	}
    	return localPropsView;
    }

    @Override
	public void display(SoapScenario scenario) {
    	SecurityConfig secCfg = scenario.getSecurityConfig();
    	// The instanceof check already excludes null. Any other config type leaves the view as it
    	// was.
    	if (secCfg != null && secCfg instanceof PolicySecurityConfig) {
    		PolicyData policyData = ((PolicySecurityConfig)secCfg).getPolicyInfo();
	    	if (policyData != null) {	    	
				String name = policyData.getFileName();
				logger.debug(I18nHelper.str("selecting.local.policy1"), name);
				selPolicy.select(policyData.getId());
				getLocalPropertiesConfig().displayPolicy((PolicySecurityConfig)secCfg);
	    	}
    	}    	
	}

	@Override
	public void update(SoapScenario scenario) {
		// Throws ScenarioUpdateException before anything is changed, so a missing selection leaves
		// the scenario untouched.
		validateFields();
		SecurityConfig secCfg = scenario.getSecurityConfig();
		String scenarioName = scenario.getName();
		// Only a non-policy config is deleted through the manager. An earlier PolicySecurityConfig
		// is simply replaced on the scenario below.
		if (secCfg instanceof NonPolicySecurityConfig) {
			logger.info(I18nHelper.str("replacing.previous.non.policy.security.config.with.ws.security.policy.config.for.scenario"), scenarioName);
			SecurityConfigManager secCfgMgr = ConfigUtil.get().getBean(SecurityConfigManager.class);
			logger.info(I18nHelper.str("deleting.old.security.config.with.id"), secCfg.getId());
			secCfgMgr.deleteConfigInScenario(secCfg.getId(), scenario.getId());
		}
		logger.info(I18nHelper.str("setting.new.ws.security.policy.config.for.scenario"), scenarioName);		
		secCfg = new PolicySecurityConfig();		
		// For a scenario named Login the config is named Login_policy_sec_cfg. It is not marked
		// global, unlike the save-as path.
		String configName = scenario.getName() + "_policy_sec_cfg";
		secCfg.setName(configName);
		secCfg.setUserName(ExamineApp.currentUser());		
		scenario.setSecurityConfig(secCfg);		
		updateSecurityConfig(secCfg);
		
	}
    
    /**
     * Sets the error marker on the select when nothing is chosen, and clears it once a value is
     * present.
     */
    private void validateFields() {
    	Object id = selPolicy.getValue();
    	if (id == null) {
    		selPolicy.setComponentError(new UserError(I18nHelper.str("please.select.an.existing.security.policy")));
    		throw new ScenarioUpdateException("No security policy selected!");
    	} else {
    		selPolicy.setComponentError(null);
    	}    	
    }

    /**
     * Looks up the selected policy by id and stores it. useWsdlPolicy is set to false, so
     * PolicyConfigView.display later picks the local option for this config. The caller must pass
     * a PolicySecurityConfig because of the cast.
     */
    private void updateSecurityConfig(SecurityConfig secCfg) {
		Long itemId = (Long)selPolicy.getValue();
		PolicyManager policyMgr = ConfigUtil.get().getBean(PolicyManager.class);
		PolicyData policyData = policyMgr.getPolicy(itemId);
		logger.debug(I18nHelper.str("got.policy.for.itemid"), policyData, itemId);
		PolicySecurityConfig policySecCfg = (PolicySecurityConfig)secCfg;
		policySecCfg.setUseWsdlPolicy(false);
		policySecCfg.setPolicyInfo(policyData);
		getLocalPropertiesConfig().updatePolicy(policySecCfg);    	
	}
}
