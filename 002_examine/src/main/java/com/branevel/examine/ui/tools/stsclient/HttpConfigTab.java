/*
 * Builds the HTTP tab of the WS-Trust client settings, with an authentication section above an SSL
 * section. Each section is a caption label over its own component. load copies the client config's
 * HttpConfig into both components, and update writes their values back into that same HttpConfig
 * object. When the config has no HttpConfig, both methods do nothing.
 */
package com.branevel.examine.ui.tools.stsclient;

import com.branevel.examine.domain.http.HttpConfig;
import com.branevel.examine.domain.i18n.I18nHelper;
import com.branevel.examine.domain.soap.security.sts.client.STSClientConfig;
import com.branevel.examine.ui.common.InvalidConfigurationException;
import com.branevel.examine.ui.http.HttpAuthComponent;
import com.branevel.examine.ui.http.SSLComponent;
import com.vaadin.ui.Component;
import com.vaadin.ui.Label;
import com.vaadin.ui.VerticalLayout;

public class HttpConfigTab extends VerticalLayout implements ISTSClientConfigurer {

	public static final String LBL_HTTP_AUTHENTICATION = I18nHelper.str("http.authentication");
	public static final String LBL_SSL_CONFIGURATION = I18nHelper.str("ssl.configuration");
	
	HttpAuthComponent authComp;
	SSLComponent	sslComp;

	public HttpConfigTab() {
		setSpacing(true);
		initUI();
	}

	private void initUI() {
		
		addHttpAuth();
		addSsl();
		
	}
	private void addSsl() {
		VerticalLayout vl = new VerticalLayout();
		vl.setSpacing(true);
		Label lbl = new Label(LBL_SSL_CONFIGURATION, Label.CONTENT_XHTML);
		lbl.addStyleName("sts-config-section");
		vl.addComponent(lbl);
		vl.addComponent(getSslComponent());
		addComponent(vl);
	}
	private void addHttpAuth() {
		VerticalLayout vl = new VerticalLayout();
		vl.setSpacing(true);
		// Only the top margin is set, which separates the first section from the tab strip above
		// it.
		vl.setMargin(true, false, false, false);
		Label lbl = new Label(LBL_HTTP_AUTHENTICATION, Label.CONTENT_XHTML);
		lbl.addStyleName("sts-config-section");
		vl.addComponent(lbl);
		vl.addComponent(getAuthComponent());
		addComponent(vl);
	}
	/**
	 * initUI calls this lazy getter once, so load and update can rely on sslComp already being
	 * set.
	 */
	private Component getSslComponent() {
		if (sslComp == null) {
			sslComp = new SSLComponent();
		}
		return sslComp;
	}
	private Component getAuthComponent() {
		if (authComp == null) {
			authComp = new HttpAuthComponent();
		}
		return authComp;
	}
	
	@Override
	public void load(STSClientConfig config) {
		HttpConfig httpCfg = config.getHttpConfig();
		if (httpCfg != null) {
			authComp.display(httpCfg);
			sslComp.display(httpCfg);
		}
	}

	@Override
	public void update(STSClientConfig config) throws InvalidConfigurationException {
		HttpConfig httpConfig = config.getHttpConfig();
		if (httpConfig != null) {
			authComp.update(httpConfig);
			sslComp.update(httpConfig);
		}
	}

}
