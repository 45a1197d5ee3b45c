/*
 * Groups three JMS settings tabs (connection, QoS parameters and message properties) in one tab
 * sheet and passes load and save calls on to each of them. display copies the request's JmsConfig
 * into the tabs. update writes the tabs' values back into the same object, so the config is edited
 * in place rather than replaced.
 */
package com.branevel.examine.ui.projects.soap.jms;

import com.branevel.examine.domain.i18n.I18nHelper;
import com.branevel.examine.domain.soap.jms.JmsConfig;
import com.branevel.examine.domain.soap.request.SoapRequest;
import com.branevel.examine.domain.soap.scenario.SoapScenario;
import com.branevel.examine.ui.projects.soap.scenario.viewers.IScenarioDetailsViewer;
import com.branevel.examine.ui.projects.soap.scenario.viewers.IScenarioUpdater;
import com.vaadin.ui.Component;
import com.vaadin.ui.TabSheet;

public class JmsConfigTabSheet extends TabSheet implements IScenarioDetailsViewer, IScenarioUpdater {

	private Component connTab;
	private Component qosTab;
	private Component propsTab;

	private static final String LBL_CONN_TAB = I18nHelper.str("connection");
	private static final String LBL_QOS_TAB = I18nHelper.str("qos.parameters");
	private static final String LBL_PROP_TAB = I18nHelper.str("properties");

	public JmsConfigTabSheet() {
		initUI();
	}

	private void initUI() {
		setSizeFull();

		this.addTab(getConnTab(), LBL_CONN_TAB, null);
		this.addTab(getQosTab(), LBL_QOS_TAB, null);
		this.addTab(getPropsTab(), LBL_PROP_TAB, null);

		this.setStyleName("minimal");
	}

	/**
	 * @return the connTab
	 */
	public Component getConnTab() {
		if (connTab == null) {
			connTab = new JmsConnectionTab();
		}
		return connTab;
	}

	/**
	 * @return the qosTab
	 */
	public Component getQosTab() {
		if (qosTab == null) {
			qosTab = new JmsQosParametersTab();
		}
		return qosTab;
	}

	/**
	 * @return the propsTab
	 */
	public Component getPropsTab() {
		if (propsTab == null) {
			propsTab = new JmsPropsTab();
		}
		return propsTab;
	}

	/**
	 * Each tab writes its own fields into the same config, in connection, QoS, properties order.
	 * The object passed in is returned changed, not copied.
	 */
	public JmsConfig save(final JmsConfig jmsCfg) {
		for (IJmsConfigurer c : getConfigurers()) {
			c.saveConfig(jmsCfg);
		}
		return jmsCfg;
	}

	public void load(final JmsConfig cfg) {
		for (IJmsConfigurer c : getConfigurers()) {
			c.loadConfig(cfg);
		}
	}

	/**
	 * @return all the configurer for this tab sheet.
	 */
	private IJmsConfigurer[] getConfigurers() {
		// The casts succeed because each getter builds a tab class that implements IJmsConfigurer.
		// The getters also create any tab not yet built.
		return new IJmsConfigurer[] { (IJmsConfigurer) getConnTab(), (IJmsConfigurer) getQosTab(),
				(IJmsConfigurer) getPropsTab() };
	}

	@Override
	public void display(final SoapScenario scenario) {
		if (scenario != null) {
			SoapRequest req = scenario.getRequest();
			if (req != null) {
				JmsConfig jmsCfg = req.getJmsConfig();
				if (jmsCfg != null) {
					load(jmsCfg);
				}
			}
		}
	}

	@Override
	public void update(final SoapScenario scenario) {
		if (scenario != null) {
			SoapRequest req = scenario.getRequest();
			if (req != null) {
				JmsConfig jmsCfg = req.getJmsConfig();
				// A null JmsConfig is passed on unchecked, and every tab's saveConfig ignores a
				// null config, so the update then changes nothing.
				save(jmsCfg);
			}
		}
	}
}
