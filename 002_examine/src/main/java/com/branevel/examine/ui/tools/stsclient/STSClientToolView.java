/*
 * Split-screen view for the STS client tool, with the settings tabs on the left half and the
 * response on the right. It subscribes itself to the application event router and shows each
 * STSResponseReceivedEvent's element in the response view.
 */
package com.branevel.examine.ui.tools.stsclient;

import com.branevel.examine.ExamineApp;
import com.branevel.examine.domain.events.EventSubscriber;
import com.branevel.examine.ui.tools.IToolView;
import com.vaadin.terminal.Sizeable;
import com.vaadin.ui.HorizontalSplitPanel;

@SuppressWarnings("serial")
public class STSClientToolView extends HorizontalSplitPanel implements IToolView {

	public static final String STYLE_CAPTION = "sts-config-section";
	public static final String STYLE_INVISIBLE_SPLIT = "invisiblesplitter";

	STSClientConfigTabs configTabs;
	ResponseView		responseView;

	public STSClientToolView() {
		initUI();
		// Subscribes only after initUI, so responseView already exists when a response event
		// arrives.
		ExamineApp.get().getEventRouter().addSubscriber(this);
	}
	
	@EventSubscriber(STSResponseReceivedEvent.class)
	public void handleResponseReceived(STSResponseReceivedEvent evt) {
		responseView.displayResponse(evt.getResponseElement());
	}

	private void initUI() {
		setSizeFull();
		setSplitPosition(50, Sizeable.UNITS_PERCENTAGE);
		setStyleName(STYLE_INVISIBLE_SPLIT);
		
		configTabs = new STSClientConfigTabs();
		responseView = new ResponseView();
		
		setFirstComponent(configTabs);
		setSecondComponent(responseView);
		
	}

}
