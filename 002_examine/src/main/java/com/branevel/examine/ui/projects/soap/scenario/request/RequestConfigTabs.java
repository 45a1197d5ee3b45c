/*
 * TabSheet holding HTTP, JMS, WS-Addressing and attachments panels in that order, each created by
 * its getter on first access and then reused. display and update pass the scenario to all four
 * panels through casts to IScenarioDetailsViewer and IScenarioUpdater. Each panel class must
 * implement both interfaces, or the cast throws ClassCastException. The display methods named per
 * panel only change the selected tab.
 */
package com.branevel.examine.ui.projects.soap.scenario.request;

import com.branevel.examine.domain.i18n.I18nHelper;
import com.branevel.examine.domain.soap.scenario.SoapScenario;
import com.branevel.examine.ui.projects.soap.addressing.WSAConfigComponent;
import com.branevel.examine.ui.projects.soap.http.HttpConfigTabSheet;
import com.branevel.examine.ui.projects.soap.jms.JmsConfigTabSheet;
import com.branevel.examine.ui.projects.soap.scenario.viewers.IScenarioDetailsViewer;
import com.branevel.examine.ui.projects.soap.scenario.viewers.IScenarioUpdater;
import com.vaadin.ui.Component;
import com.vaadin.ui.TabSheet;

public class RequestConfigTabs extends TabSheet
{
	private static final String LBL_HTTP=I18nHelper.str("http");
	private static final String LBL_JMS=I18nHelper.str("jms");
	private static final String LBL_ADDR=I18nHelper.str("ws.addressing");
	private static final String LBL_ATTACH=I18nHelper.str("attachments1");

	private Component httpConfigComponent;
	private Component jmsConfigTabSheet;
	private Component wsaConfigComponent;
	private Component attachmentsComp;

	public RequestConfigTabs()
	{
		initUI();

		setSizeFull();
		setStyleName("minimal");
	}

	private void initUI()
	{
		// Adding the tabs through the getters creates all four panels here. This sets the fields
		// that getViewers and getUpdaters read before any display or update call.
		addTab(getHttpConfigComponent(),LBL_HTTP,null);
		addTab(getJmsConfigComponent(),LBL_JMS,null);
		addTab(getWSAConfigComponent(),LBL_ADDR,null);
		addTab(getAttachmentsComponent(),LBL_ATTACH,null);
	}

	public void displayHttpConfig()
	{
		setSelectedTab(getHttpConfigComponent());
	}

	public void displayJmsConfig()
	{
		setSelectedTab(getJmsConfigComponent());
	}

	public void displayWSAConfig()
	{
		setSelectedTab(getWSAConfigComponent());
	}

	public void displayAttachmentsConfig()
	{
		setSelectedTab(getAttachmentsComponent());
	}

	public void display(SoapScenario scenario)
	{
		// A null scenario is ignored and leaves every panel unchanged.
		if(scenario!=null)
		{
			for(IScenarioDetailsViewer viewer:getViewers())
			{
				viewer.display(scenario);
			}
		}
	}

	public void update(SoapScenario scenario)
	{
		if(scenario!=null)
			for(IScenarioUpdater updater:getUpdaters())
			{
				updater.update(scenario);
			}
	}

	private IScenarioDetailsViewer[] getViewers()
	{
		// The array follows the tab order and reads the fields directly rather than through the
		// getters, so it depends on initUI having run.
		return new IScenarioDetailsViewer[]{(IScenarioDetailsViewer)httpConfigComponent,(IScenarioDetailsViewer)jmsConfigTabSheet,(IScenarioDetailsViewer)wsaConfigComponent,(IScenarioDetailsViewer)attachmentsComp};
	}

	private IScenarioUpdater[] getUpdaters()
	{
		return new IScenarioUpdater[]{(IScenarioUpdater)httpConfigComponent,(IScenarioUpdater)jmsConfigTabSheet,(IScenarioUpdater)wsaConfigComponent,(IScenarioUpdater)attachmentsComp};
	}

	private Component getHttpConfigComponent()
	{
		if(httpConfigComponent==null)
			httpConfigComponent=new HttpConfigTabSheet();
		return httpConfigComponent;
	}

	private Component getJmsConfigComponent()
	{
		if(jmsConfigTabSheet==null)
			jmsConfigTabSheet=new JmsConfigTabSheet();
		return jmsConfigTabSheet;
	}

	private Component getWSAConfigComponent()
	{
		if(wsaConfigComponent==null)
			wsaConfigComponent=new WSAConfigComponent();
		return wsaConfigComponent;
	}

	/**
	 * Public, unlike the other getters; it returns the same RequestAttachmentsComponent instance
	 * that is shown in the attachments tab.
	 */
	public Component getAttachmentsComponent()
	{
		if(attachmentsComp==null)
			attachmentsComp=new RequestAttachmentsComponent();
		return attachmentsComp;
	}
}
