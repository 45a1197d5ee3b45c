/*
 * Vertical panel with a header row above a RequestConfigTabs that takes all remaining height. The
 * display methods and update only forward to the tabs. The header's close button fires a
 * CloseConfigViewEvent naming this instance, so a subscriber can tell which configuration panel
 * asked to be hidden.
 */
package com.branevel.examine.ui.projects.soap.scenario.request;

import com.branevel.examine.ExamineApp;
import com.branevel.examine.domain.i18n.I18nHelper;
import com.branevel.examine.domain.soap.scenario.SoapScenario;
import com.branevel.examine.ui.projects.soap.scenario.request.events.CloseConfigViewEvent;
import com.branevel.examine.ui.utils.LinkButton;
import com.vaadin.ui.Button;
import com.vaadin.ui.HorizontalLayout;
import com.vaadin.ui.Label;
import com.vaadin.ui.VerticalLayout;

public class RequestConfigComponent extends VerticalLayout
{
	public static final String LBL_HEADER=I18nHelper.str("b.request.configuration.b");
	/**
	 * Created in addConfigTabs during construction; every forwarding method relies on it being
	 * set.
	 */
	RequestConfigTabs tabs;
	public static final String ICON_CLOSE="/icons/close_view.gif";

	public RequestConfigComponent()
	{
		setSpacing(true);
		setSizeFull();

		addHeader();
		addConfigTabs();
		// The expand ratio applies only to a component already added, so addConfigTabs must run
		// before this line.
		setExpandRatio(tabs,1.0f);
	}

	private void addConfigTabs()
	{
		tabs=new RequestConfigTabs();
		addComponent(tabs);
	}

	private void addHeader()
	{
		HorizontalLayout hl=new HorizontalLayout();
		hl.setWidth("100%");
		Label lblSpace=new Label(LBL_HEADER,Label.CONTENT_XHTML);
		LinkButton btnMin=new LinkButton("",ICON_CLOSE,new Button.ClickListener()
		{
			@Override
			public void buttonClick(Button.ClickEvent event)
			{
				ExamineApp.get().getEventRouter().fire(new CloseConfigViewEvent(RequestConfigComponent.this));
			}
		});
		hl.addComponent(lblSpace);
		hl.addComponent(btnMin);
		// The label takes all spare width, which pushes the close button to the right edge.
		hl.setExpandRatio(lblSpace,1.0f);
		addComponent(hl);
	}

	public void displayHttpConfig()
	{
		tabs.displayHttpConfig();
	}

	public void displayJmsConfig()
	{
		tabs.displayJmsConfig();
	}

	public void displayWSAConfig()
	{
		tabs.displayWSAConfig();
	}

	public void displayAttachmentsConfig()
	{
		tabs.displayAttachmentsConfig();
	}

	public void display(SoapScenario scenario)
	{
		tabs.display(scenario);
	}

	public void update(SoapScenario scenario)
	{
		tabs.update(scenario);
	}
}
