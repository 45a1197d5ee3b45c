/*
 * Request tab that shows the request editor above a configuration panel in a vertical split, with
 * a footer row of links that choose a configuration tab. The panel is hidden by moving the divider
 * to 100 percent, and a footer link moves it to 55 percent and selects a tab. The tab subscribes
 * itself to the event router and hides the panel when a CloseConfigViewEvent names its own
 * configuration component. display and update pass the scenario to the editor first and then to
 * the configuration component.
 */
package com.branevel.examine.ui.projects.soap.scenario.request;

import com.branevel.examine.ExamineApp;
import com.branevel.examine.domain.events.EventSubscriber;
import com.branevel.examine.domain.i18n.I18nHelper;
import com.branevel.examine.domain.soap.scenario.SoapScenario;
import com.branevel.examine.ui.projects.soap.scenario.request.events.CloseConfigViewEvent;
import com.branevel.examine.ui.projects.soap.scenario.viewers.IScenarioDetailsViewer;
import com.branevel.examine.ui.projects.soap.scenario.viewers.IScenarioUpdater;
import com.branevel.examine.ui.utils.LinkButton;
import com.vaadin.ui.Button;
import com.vaadin.ui.HorizontalLayout;
import com.vaadin.ui.Label;
import com.vaadin.ui.SplitPanel;
import com.vaadin.ui.VerticalLayout;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RequestTab extends VerticalLayout implements IScenarioDetailsViewer,IScenarioUpdater
{
	public static final String LBL_HTTP=I18nHelper.str("http");
	public static final String LBL_JMS=I18nHelper.str("jms");
	public static final String LBL_WSA=I18nHelper.str("ws.addressing");
	public static final String LBL_ATTACH=I18nHelper.str("attachments1");
	public static final String ICON_HTTP="/icons/globe blue.png";
	public static final String ICON_JMS="/icons/queue.png";
	public static final String ICON_WSA="/icons/address-book.png";
	public static final String ICON_ATTACH="/icons/paper-clip.png";
	public static final String LBL_FOOTER=I18nHelper.str("b.configure.b");

	private SplitPanel split;
	private RequestView view;
	private RequestConfigComponent cfgView;
	private HorizontalLayout hlFooter;

	private static final Logger log=LoggerFactory.getLogger(RequestTab.class);

	/**
	 * Instances are built through get, which runs init. A bare constructor leaves the tab empty
	 * and not subscribed to events.
	 */
	protected RequestTab()
	{
	}

	public static RequestTab get()
	{
		RequestTab requestTab=new RequestTab();
		requestTab.init();
		return requestTab;

	}


	protected void init()
	{
		// setupSplitPanel runs before addFooterComponent so the split sits above the footer and
		// the split field exists before any footer click uses it.
		setSizeFull();
		setupSplitPanel();
		addFooterComponent();
		registerListeners();
	}

	private void registerListeners()
	{
		ExamineApp.get().getEventRouter().addSubscriber(this);
	}

	@EventSubscriber(CloseConfigViewEvent.class)
	public void handleCloseRequestConfig(CloseConfigViewEvent evt)
	{
		// The identity check keeps a close event from another tab's configuration panel from
		// collapsing this one.
		if(evt.getView()==getRequestConfigComponent())
			hideConfigComponents();
	}

	private void setupSplitPanel()
	{
		split=new SplitPanel(SplitPanel.ORIENTATION_VERTICAL);
		split.setFirstComponent(getRequestEditor());
		split.setSecondComponent(getRequestConfigComponent());
		split.setStyleName(com.branevel.examine.ui.Constants.STYLE_SMALL);

		addComponent(split);
		setExpandRatio(split,1.0f);

		// The tab starts collapsed, which gives the editor the whole height.
		hideConfigComponents();
	}

	private RequestView getRequestEditor()
	{
		if(view==null)
			view=new RequestView();
		return view;
	}

	private RequestConfigComponent getRequestConfigComponent()
	{
		if(cfgView==null)
			cfgView=new RequestConfigComponent();
		return cfgView;
	}

	@Override
	public void display(SoapScenario scenario)
	{
		log.debug(I18nHelper.str("displaying.soap.scenario.in.request.view"));
		getRequestEditor().display(scenario);
		RequestConfigComponent reqCfgComp=getRequestConfigComponent();
		reqCfgComp.display(scenario);
		// The scenario and its request must be non-null here, or a NullPointerException is thrown.
		// Protocols other than HTTP and JMS keep the current tab, and the hidden panel stays
		// hidden.
		switch(scenario.getRequest().getProtocol())
		{
			case HTTP:
				reqCfgComp.displayHttpConfig();
				break;
			case JMS:
				reqCfgComp.displayJmsConfig();
				break;
			default:
		}
	}

	private void showConfigComponents()
	{
		// Example: 55 percent gives the editor the upper 55 percent and the configuration panel
		// the lower 45 percent.
		split.setSplitPosition(55,SplitPanel.UNITS_PERCENTAGE);
	}

	private void hideConfigComponents()
	{
		// At 100 percent the divider sits at the bottom, so the configuration panel takes no
		// height.
		split.setSplitPosition(100,SplitPanel.UNITS_PERCENTAGE);
	}

	@Override
	public void update(SoapScenario scenario)
	{
		log.debug(I18nHelper.str("updating.soap.scenario.with.request.view.contents"));
		getRequestEditor().update(scenario);
		getRequestConfigComponent().update(scenario);
	}

	private void addFooterComponent()
	{
		hlFooter=new HorizontalLayout();
		hlFooter.setSpacing(true);
		setupFooterOptions();
		addComponent(hlFooter);
	}

	private void setupFooterOptions()
	{
		Label lblCfg=new Label(LBL_FOOTER,Label.CONTENT_XHTML);
		hlFooter.addComponent(lblCfg);

		final Button btnHttp=new LinkButton(LBL_HTTP,ICON_HTTP,new Button.ClickListener()
		{
			@Override
			public void buttonClick(Button.ClickEvent event)
			{
				// Each link opens the panel before selecting its tab, so a click works whether the
				// panel was hidden or already showing.
				showConfigComponents();
				getRequestConfigComponent().displayHttpConfig();
			}
		});
		hlFooter.addComponent(btnHttp);

		final Button btnJms=new LinkButton(LBL_JMS,ICON_JMS,new Button.ClickListener()
		{
			@Override
			public void buttonClick(Button.ClickEvent event)
			{
				showConfigComponents();
				getRequestConfigComponent().displayJmsConfig();
			}
		});
		hlFooter.addComponent(btnJms);

		final Button btnWSA=new LinkButton(LBL_WSA,ICON_WSA,new Button.ClickListener()
		{
			@Override
			public void buttonClick(Button.ClickEvent event)
			{
				showConfigComponents();
				getRequestConfigComponent().displayWSAConfig();
			}
		});
		hlFooter.addComponent(btnWSA);

		final Button btnAtt=new LinkButton(LBL_ATTACH,ICON_ATTACH,new Button.ClickListener()
		{
			@Override
			public void buttonClick(Button.ClickEvent event)
			{
				showConfigComponents();
				getRequestConfigComponent().displayAttachmentsConfig();
			}
		});
		hlFooter.addComponent(btnAtt);
	}
}
