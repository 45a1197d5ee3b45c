/*
 * Lists the current user's global security configurations in a tree, with add, refresh, delete,
 * expand-all and collapse-all controls, and opens the chosen configuration in a details view.
 * Selection travels by events. The tree fires OpenSecurityConfigEvent carrying a config id, and
 * handleOpenSecurityConfig looks the config up through SecurityConfigManager.
 * displaySecurityConfig then builds a policy or non-policy view and fires OpenDetailsViewEvent for
 * the surrounding window to show; a null id shows a placeholder label instead. New configs are
 * entered in NewSecurityConfigDialog, then saved, added to the tree and displayed.
 */
package com.branevel.examine.ui.security.config;

import com.branevel.examine.ExamineApp;
import com.branevel.examine.config.ConfigUtil;
import com.branevel.examine.domain.events.EventSubscriber;
import com.branevel.examine.domain.i18n.I18nHelper;
import com.branevel.examine.domain.soap.security.NonPolicySecurityConfig;
import com.branevel.examine.domain.soap.security.PolicySecurityConfig;
import com.branevel.examine.domain.soap.security.SecurityConfig;
import com.branevel.examine.domain.soap.security.SecurityConfigManager;
import com.branevel.examine.ui.projects.soap.scenario.security.SecurityConfigType;
import com.branevel.examine.ui.security.config.events.OpenSecurityConfigEvent;
import com.branevel.examine.ui.security.config.nonpolicy.GlobalNonPolicySecurityConfigView;
import com.branevel.examine.ui.security.config.policy.GlobalPolicySecurityConfigView;
import com.branevel.examine.ui.security.events.OpenDetailsViewEvent;
import com.branevel.examine.ui.utils.CollapseButton;
import com.branevel.examine.ui.utils.ExpandButton;
import com.branevel.examine.ui.utils.LinkButton;
import com.branevel.examine.ui.utils.tree.TreeUtils;
import com.vaadin.ui.Button;
import com.vaadin.ui.Component;
import com.vaadin.ui.HorizontalLayout;
import com.vaadin.ui.Label;
import com.vaadin.ui.VerticalLayout;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SecurityConfigsTab extends VerticalLayout {
	public static final String ICON_REFRESH = "/icons/update.gif";
	public static final String ICON_ADD = "/icons/add.gif";
	public static final String ICON_DELETE = "/icons/delete.gif";

	public static final Logger log = LoggerFactory.getLogger(SecurityConfigsTab.class);

	private static final String LBL_BTN_ADD = I18nHelper.str("add");
	private static final String LBL_BTN_REFRESH = I18nHelper.str("refresh");
	private static final String LBL_BTN_DELETE = I18nHelper.str("delete");

	public static final String MSG_NO_CFGS = I18nHelper.str("please.select.a.security.configuration.to.view.its.details");

	public static final String STYLE_EMPTY_VIEW = "empty-configs";

	/**
	 * Package-visible and created lazily by getTree. Code in this class reaches it through getTree
	 * so it always gets the same instance.
	 */
	SecurityConfigsTree configTree;
	private GlobalNonPolicySecurityConfigView nonPolicyView;
	private GlobalPolicySecurityConfigView policyView;

	/**
	 * Listeners are registered before the load because loading ends with the tree selecting a
	 * config and firing OpenSecurityConfigEvent. Subscribed later, this tab would miss that first
	 * event and show no details.
	 */
	public SecurityConfigsTab() {
		initUI();
		registerListeners();
		loadSecurityConfigs();
	}

	private void registerListeners() {
		ExamineApp.get().getEventRouter().addSubscriber(this);
	}

	@EventSubscriber(OpenSecurityConfigEvent.class)
	public void handleOpenSecurityConfig(OpenSecurityConfigEvent evt) {
		// A null event is ignored. A null id, which the tree fires when it has nothing to select,
		// gives the placeholder.
		if (evt != null) {
			Long id = evt.getConfigId();
			if (id != null) {
				// If the manager finds no config for the id, displaySecurityConfig receives null
				// and fires nothing, so the previous details stay in place.
				SecurityConfig secCfg = getConfigForId(id);
				displaySecurityConfig(secCfg);
			} else {
				showEmptyView();
			}
		}
	}
	
	private void showEmptyView() {
		Label emptyViewLbl = new Label(MSG_NO_CFGS);
		emptyViewLbl.addStyleName(STYLE_EMPTY_VIEW);

		// The placeholder label reaches the details area the same way a real view does, through
		// OpenDetailsViewEvent.
		fireOpenDetailsEvent(emptyViewLbl);
	}
	
	private SecurityConfig getConfigForId(Long id) {
		SecurityConfig cfg = null;
		if (id != null) {
			SecurityConfigManager cfgMgr = ConfigUtil.get().getBean(SecurityConfigManager.class);
			cfg = cfgMgr.getConfig(id);
		}
		return cfg;
	}
	
	private void fireOpenDetailsEvent(Component comp) {
		OpenDetailsViewEvent evt = new OpenDetailsViewEvent();
		evt.setDetailView(comp);

		ExamineApp.get().getEventRouter().fire(evt);
	}

	private void initUI() {
		setSpacing(true);
		setWidth("100%");
		addComponent(getButtons());
		addComponent(getTree());
		// Both getTree calls return the same tree, so the expand ratio applies to the component
		// just added and lets the tree take the height the button row leaves.
		setExpandRatio(getTree(), 1f);
	}

	private HorizontalLayout getButtons() {
		HorizontalLayout hlBtns = new HorizontalLayout();
		hlBtns.setWidth("100%");
		hlBtns.setSpacing(true);
		// Top margin only.
		hlBtns.setMargin(true, false, false, false);

		LinkButton btnAdd = new LinkButton(LBL_BTN_ADD, ICON_ADD, new Button.ClickListener() {
			public void buttonClick(Button.ClickEvent event) {
				promptForNewConfig();
			}});
		hlBtns.addComponent(btnAdd);

		LinkButton btnRefresh = new LinkButton(LBL_BTN_REFRESH, ICON_REFRESH, new Button.ClickListener() {
			public void buttonClick(Button.ClickEvent event) {
				loadSecurityConfigs();
			}});
		hlBtns.addComponent(btnRefresh);

		LinkButton btnDel = new LinkButton(LBL_BTN_DELETE, ICON_DELETE, new Button.ClickListener() {
			public void buttonClick(Button.ClickEvent event) {
				// Delete acts on whatever the tree has selected. Without a selected config the
				// tree does nothing.
				getTree().deleteSelected();
			}});
		hlBtns.addComponent(btnDel);

		// An empty label with expand ratio 1 takes up the free width, pushing the expand and
		// collapse buttons to the right end.
		Label l = new Label("");
		hlBtns.addComponent(l);
		hlBtns.setExpandRatio(l, 1f);

		hlBtns.addComponent(new ExpandButton() {
			@Override
			protected void expand() {
				TreeUtils.expandAll(getTree());
			}});
		hlBtns.addComponent(new CollapseButton() {
			@Override
			protected void collapse() {
				TreeUtils.collapseAll(getTree());
			}});

		return hlBtns;
	}

	public void loadSecurityConfigs() {
		SecurityConfigManager cfgMgr = ConfigUtil.get().getBean(SecurityConfigManager.class);
		// Only global configs of the logged-in user are fetched. The refresh button runs this same
		// method.
		List<SecurityConfig> configs = cfgMgr.getAllGlobalConfigs(ExamineApp.currentUser());

		getTree().addConfigs(configs);
		TreeUtils.expandAll(getTree());
		// Selecting the first available config fires the event that fills the details view, so a
		// refresh also reopens a config.
		getTree().selectNextAvailable();
	}

	private void promptForNewConfig() {
		NewSecurityConfigDialog dlg = new NewSecurityConfigDialog(){
			@Override
			protected void createConfig(String name, SecurityConfigType configType) {
				doCreateConfig(name, configType);
			}
		};
		ExamineApp.get().getMainWindow().addWindow(dlg);
	}

	private void doCreateConfig(String name, SecurityConfigType type) {
		SecurityConfig secCfg = null;
		// NON_POLICY_CONFIG passes the name to the constructor, while POLICY_CONFIG sets it
		// afterwards. Any other type leaves secCfg null, and nothing is created.
		switch (type) {
			case NON_POLICY_CONFIG:
				secCfg = new NonPolicySecurityConfig(name);
				break;
			case POLICY_CONFIG:
				secCfg = new PolicySecurityConfig();
				secCfg.setName(name);
				break;
			default:
				break;
		}
		if (secCfg != null) {
			// The config is marked global and owned by the current user before saving, which
			// matches what loadSecurityConfigs fetches back.
			secCfg.setGlobal(true);
			secCfg.setUserName(ExamineApp.currentUser());
			
			try {
				SecurityConfigManager cfgMgr = ConfigUtil.get().getBean(SecurityConfigManager.class);
				// The config is saved before it goes into the tree, so a failed save shows the
				// error and leaves the tree untouched. The catch also covers failures while adding
				// or displaying.
				cfgMgr.save(secCfg);
				getTree().addConfig(secCfg);
				displaySecurityConfig(secCfg);
			} catch (Exception e) {
				ExamineApp.get().showError(I18nHelper.str("save.error"), e.getMessage());
			}
		}
	}
	
	/**
	 * Each config gets a new view, so nothing of the previously shown config is kept.
	 * Unrecognised or null configs show nothing.
	 */
	public void displaySecurityConfig(SecurityConfig secCfg) {
		AbstractGlobalConfigView view = null;
		nonPolicyView = null; policyView = null;
		
		if (secCfg instanceof NonPolicySecurityConfig) {
			view = getNonPolicyDetailsView();
		} else if (secCfg instanceof PolicySecurityConfig) {
			view = getPolicyDetailsView();
		}
		
		if (view != null) {
			// The config is loaded before the event fires, so the view reaches the details area
			// already filled.
			view.loadConfig(secCfg);
			fireOpenDetailsEvent(view);
		}
	}
	
	private SecurityConfigsTree getTree() {
		if (configTree == null) {
			configTree = new SecurityConfigsTree();
		}
		return configTree;
	}
	
	private GlobalNonPolicySecurityConfigView getNonPolicyDetailsView() {
		if (nonPolicyView == null) {
			nonPolicyView = new GlobalNonPolicySecurityConfigView();
		}
		return nonPolicyView;
	}
	
	private GlobalPolicySecurityConfigView getPolicyDetailsView() {
		if (policyView == null) {
			policyView = new GlobalPolicySecurityConfigView();
		}
		return policyView;
	}
}
