/*
 * Shows a scenario's response as a vertical split, with the SOAP envelope view on top and a
 * details component below. A footer of link buttons switches the details pane between HTTP
 * headers, JMS and attachments. The details pane starts collapsed and opens when display is called
 * with a scenario. The tab registers itself with the application event router, so a
 * CloseConfigViewEvent naming its own details component collapses the pane again.
 */
package com.branevel.examine.ui.projects.soap.scenario.response;

import com.branevel.examine.ExamineApp;
import com.branevel.examine.domain.events.EventSubscriber;
import com.branevel.examine.domain.i18n.I18nHelper;
import com.branevel.examine.domain.soap.scenario.SoapScenario;
import com.branevel.examine.ui.projects.soap.scenario.request.events.CloseConfigViewEvent;
import com.branevel.examine.ui.projects.soap.scenario.viewers.IScenarioDetailsViewer;
import com.branevel.examine.ui.utils.LinkButton;
import com.vaadin.ui.Button;
import com.vaadin.ui.HorizontalLayout;
import com.vaadin.ui.SplitPanel;
import com.vaadin.ui.VerticalLayout;

public class ResponseTab extends VerticalLayout implements IScenarioDetailsViewer {
	
	private HorizontalLayout hlFooter;
	
	private static final String LBL_HTTP = I18nHelper.str("http.headers");
	private static final String LBL_JMS = I18nHelper.str("jms");
	private static final String LBL_ATTACH = I18nHelper.str("attachments1");
	
	public static final String ICON_HTTP = "/icons/globe blue.png";
	public static final String ICON_JMS = "/icons/queue.png";
	public static final String ICON_ATTACH = "/icons/paper-clip.png";
	
	private SplitPanel split;
	
	protected ResponseView responseView;
	
	protected ResponseDetailsComponent detailsComp;
	
	public ResponseTab() {
		initUI();
		// Registering after initUI means split already exists by the time handleCloseRequestConfig
		// can first be called.
		ExamineApp.get().getEventRouter().addSubscriber(this);
	}
	
	private void initUI() {
		setSizeFull();
		setupSplitPanel();
		addFooter();
	}
	
	private void addFooter() {
		hlFooter = new HorizontalLayout();
		hlFooter.setSpacing(true);
		
		setupFooterOptions();
		
		addComponent(hlFooter);
	}
	
	private void setupFooterOptions() {
		// Each footer button only tells the shared details component which pane to show; the data
		// it shows comes from the last display call.
		Button btnHttp = new LinkButton(LBL_HTTP, ICON_HTTP, new Button.ClickListener() {
            @Override
            public void buttonClick(Button.ClickEvent event) {
                detailsComp.displayHttpDetails();
            }
		});
		hlFooter.addComponent(btnHttp);
		
		Button btnJms = new LinkButton(LBL_JMS, ICON_JMS, new Button.ClickListener() {
            @Override
            public void buttonClick(Button.ClickEvent event) {
                detailsComp.displayJmsDetails();
            }
		});
		hlFooter.addComponent(btnJms);
		
		Button btnAtt = new LinkButton(LBL_ATTACH, ICON_ATTACH, new Button.ClickListener() {
            @Override
            public void buttonClick(Button.ClickEvent event) {
                detailsComp.displayAttachmentDetails();
            }
		});
		hlFooter.addComponent(btnAtt);
	}
	
	@EventSubscriber(CloseConfigViewEvent.class)
    public void handleCloseRequestConfig(CloseConfigViewEvent evt) {
        // The comparison is by identity, so close events from other tabs' details components are
        // ignored.
        if (evt.getView() == this.getDetailsComponent()) {
            hideDetails();
        }
    }
	
	private void showDetails() {
        // 58 percent gives the envelope view 58% of the height and the details pane the remaining
        // 42%.
        split.setSplitPosition(58, SplitPanel.UNITS_PERCENTAGE);
    }
	
	private void setupSplitPanel() {
        split = new SplitPanel(SplitPanel.ORIENTATION_VERTICAL);
        split.setFirstComponent(this.getResponseView());
        split.setSecondComponent(this.getDetailsComponent());
        split.setStyleName("small");
        // A split position of 100 percent gives the whole height to the first component, so the
        // details stay hidden until display is called.
        hideDetails();
        addComponent(split);
        // A ratio of 1.0 lets the split take all the height the footer does not use.
        setExpandRatio(split, 1.0f);
    }
	
	private void hideDetails() {
        split.setSplitPosition(100, SplitPanel.UNITS_PERCENTAGE);
    }
	
	/**
	 * Created on first call; setupSplitPanel calls this from the constructor, so detailsComp is
	 * non-null before any button or display uses the field directly.
	 */
	private ResponseDetailsComponent getDetailsComponent() {
        if (detailsComp == null) {
            detailsComp = new ResponseDetailsComponent();
        }
        return detailsComp;
    }
	
	private ResponseView getResponseView() {
        if (responseView == null) {
            responseView = new ResponseView();
        }
        return responseView;
    }

	@Override
	public void display(SoapScenario scenario) {
		responseView.display(scenario);
		detailsComp.display(scenario);
		showDetails();
		
		// The scenario must be non-null here. Protocols other than HTTP and JMS select no pane, so
		// the details component keeps its previous choice.
		switch (scenario.getRequest().getProtocol()) {
		case HTTP:
			detailsComp.displayHttpDetails();
			break;
		case JMS:
			detailsComp.displayJmsDetails();
			break;
		}
	}

}
