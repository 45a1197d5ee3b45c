/*
 * Shows and edits the HTTP settings of a SOAP scenario's request in three tabs: protocol headers,
 * authentication and SSL. The constructor builds each tab component once, so display and update
 * can use the fields directly. display pushes the request's header set to the headers tab and its
 * HttpConfig to the other two tabs. update pulls the edited values back into those same request
 * objects. Both methods do nothing when the scenario or its request is null.
 */
package com.branevel.examine.ui.projects.soap.http;

import com.branevel.examine.domain.http.HttpConfig;
import com.branevel.examine.domain.http.ProtocolHeader;
import com.branevel.examine.domain.i18n.I18nHelper;
import com.branevel.examine.domain.soap.request.SoapRequest;
import com.branevel.examine.domain.soap.scenario.SoapScenario;
import com.branevel.examine.ui.http.HttpAuthComponent;
import com.branevel.examine.ui.http.HttpHeadersComponent;
import com.branevel.examine.ui.http.SSLComponent;
import com.branevel.examine.ui.projects.soap.scenario.viewers.IScenarioDetailsViewer;
import com.branevel.examine.ui.projects.soap.scenario.viewers.IScenarioUpdater;
import com.vaadin.ui.Component;
import com.vaadin.ui.TabSheet;

import java.util.Set;

public class HttpConfigTabSheet extends TabSheet implements IScenarioDetailsViewer, IScenarioUpdater {

	private HttpHeadersComponent hdrsTab;
	private HttpAuthComponent authTab;
	private SSLComponent sslTab;

	private static final String LBL_HDRS_TAB = I18nHelper.str("headers");
	private static final String LBL_AUTH_TAB = I18nHelper.str("authentication");
	private static final String LBL_SSL_TAB = I18nHelper.str("ssl");


	public HttpConfigTabSheet() {
		initUI();
	}

	private void initUI() {
		setSizeFull();

		// Going through the getters creates each tab component here, which leaves hdrsTab, authTab
		// and sslTab non-null for display and update.
		this.addTab(getHdrsTab(), LBL_HDRS_TAB, null);
		this.addTab(getAuthTab(), LBL_AUTH_TAB, null);
		this.addTab(getSslTab(), LBL_SSL_TAB, null);

		this.setStyleName("minimal");
	}

	/**
	 * @return the hdrsTab
	 */
	public Component getHdrsTab() {
		// The first call builds the component and later calls return that same instance, so the
		// tab added in initUI is the one that display and update talk to.
		if (hdrsTab == null) {
			hdrsTab = new HttpHeadersComponent();
		}
		return hdrsTab;
	}

	/**
	 * @return the authTab
	 */
	public Component getAuthTab() {
		if (authTab == null) {
			authTab = new HttpAuthComponent();
		}
		return authTab;
	}

	/**
	 * @return the sslTab
	 */
	public Component getSslTab() {
		if (sslTab == null) {
			sslTab = new SSLComponent();
		}
		return sslTab;
	}

	@Override
	public void display(final SoapScenario scenario) {
		if (scenario != null) {
			SoapRequest req = scenario.getRequest();
			if (req != null) {
				HttpConfig httpCfg = req.getHttpConfig();
				hdrsTab.display(req.getProtocolHeaders());
				authTab.display(httpCfg);
				sslTab.display(httpCfg);
			}
		}
	}

	@Override
	public void update(final SoapScenario scenario) {
		if (scenario != null) {
			SoapRequest req = scenario.getRequest();
			if (req != null) {
				HttpConfig httpConfig = req.getHttpConfig();
				//copy the header hdrs into the http req
				Set<ProtocolHeader> headers = hdrsTab.getHeaders();
				// Clearing first makes the request's headers match the table exactly, so headers
				// removed in the UI are dropped rather than kept alongside the new set.
				req.getProtocolHeaders().clear();
				req.getProtocolHeaders().addAll(headers);
				authTab.update(httpConfig);
				sslTab.update(httpConfig);
			}
		}
	}
}
