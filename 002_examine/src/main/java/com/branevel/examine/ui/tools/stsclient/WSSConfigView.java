/*
 * Lets the user pick one global WS-SecurityPolicy-based security configuration for the STS client
 * from a select list of existing configurations. load preselects the policy config already held in
 * the client config. update resolves the selected id through the SecurityConfigManager bean and
 * stores the result as the client's policy config. An empty selection clears the policy, and a
 * null client config is ignored by both methods.
 */
package com.branevel.examine.ui.tools.stsclient;

import com.branevel.examine.config.ConfigUtil;
import com.branevel.examine.domain.i18n.I18nHelper;
import com.branevel.examine.domain.soap.security.PolicySecurityConfig;
import com.branevel.examine.domain.soap.security.SecurityConfig;
import com.branevel.examine.domain.soap.security.SecurityConfigManager;
import com.branevel.examine.domain.soap.security.sts.client.STSClientConfig;
import com.branevel.examine.ui.common.InvalidConfigurationException;
import com.branevel.examine.ui.projects.soap.scenario.security.ExistingSecurityConfigsView;
import com.vaadin.ui.Label;
import com.vaadin.ui.Select;
import com.vaadin.ui.VerticalLayout;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@SuppressWarnings("serial")
public class WSSConfigView extends VerticalLayout implements ISTSClientConfigurer {

	public static final String CAPTION = I18nHelper.str("configure.the.ws.security.setting.for.the.sts.client");
	public static final String DESC = I18nHelper.str("select.a.global.ws.securitypolicy.based.security.configuration");

	ExistingSecurityConfigsView	secCfgView;
	
	public static final Logger logger = LoggerFactory.getLogger(WSSConfigView.class);
	
	public WSSConfigView() {
		initUI();
	}

	private void initUI() {
		setSpacing(true);
		setMargin(true);
		Label lblCaption = new Label(CAPTION, Label.CONTENT_XHTML);
		lblCaption.addStyleName("sts-config-section");
		addComponent(lblCaption);
		addComponent(new Label(DESC));
		//Security Polices
		addPolicyConfigCompoent();
	}
	private void addPolicyConfigCompoent() {
		secCfgView = new ExistingSecurityConfigsView();
		addComponent(secCfgView);
		// Fills the select with the existing policy configs. load depends on this having run,
		// since it only selects ids the list contains.
		secCfgView.loadPolicyConfigs();
	}
	
	@Override
	public void load(STSClientConfig config) {
		if (config != null) {
			PolicySecurityConfig policyCfg = config.getPolicyConfig();
			if (policyCfg != null) {
				// A null id, or one missing from the list, leaves the current selection as it is
				// rather than failing.
				Long id = policyCfg.getId();
				Select sel = secCfgView.getSelConfigs();
				if (id != null && sel.containsId(id)) {
					sel.select(id);
				}
			}
		}
	}

	@Override
	public void update(STSClientConfig config) throws InvalidConfigurationException {
		if (config != null) {
			Select sel = secCfgView.getSelConfigs();
			// Item ids in the select are the configs' Long ids, and each item has a name property
			// that is used only for the trace log.
			Long cfgId = (Long) sel.getValue();
			if (cfgId != null) {
				String configName = (String) sel.getItem(cfgId)
						.getItemProperty("name")
						.getValue();
				logger.trace(I18nHelper.str("using.global.security.config"), configName);
				SecurityConfig cfg = getGlobalSecurityConfig(cfgId);
				// A config of another type, or no config found for the id, is logged as a warning
				// and the client's existing policy config is kept. For example, id 7 resolving to
				// a non-policy config leaves the previous policy in place.
				if (cfg instanceof PolicySecurityConfig) {
					config.setPolicyConfig((PolicySecurityConfig) cfg);
				} else {
					logger.warn(I18nHelper.str("could.not.get.global.securityconfig.instance.for.id"), cfgId);
				}
			} else {
				logger.debug(I18nHelper.str("disabling.security.policy.for.sts.endpoint"));
				// An empty selection counts as a valid choice: the request is then sent without a
				// policy config.
				config.setPolicyConfig(null);
			}
		}
	}

	private SecurityConfig getGlobalSecurityConfig(Long cfgId) {
		SecurityConfigManager mgr = ConfigUtil.get().getBean(SecurityConfigManager.class);
		return mgr.getConfig(cfgId);
	}
}
