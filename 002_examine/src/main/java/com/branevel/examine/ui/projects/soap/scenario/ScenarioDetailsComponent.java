/*
 * Tab sheet hosting the overview, request, response, WS-security and test-case views of a selected
 * scenario. Each view is created lazily by its getter, but the constructor calls getTabSheet,
 * which calls every getter, so all five exist once construction ends. The view manager uses the
 * getters to show or hide tabs. It uses the two list methods to push a scenario into the views or
 * pull edits back out.
 */
package com.branevel.examine.ui.projects.soap.scenario;

import com.branevel.examine.domain.i18n.I18nHelper;
import com.branevel.examine.domain.utils.CastUtils;
import com.branevel.examine.ui.projects.soap.scenario.overview.OverviewView;
import com.branevel.examine.ui.projects.soap.scenario.request.RequestTab;
import com.branevel.examine.ui.projects.soap.scenario.response.ResponseTab;
import com.branevel.examine.ui.projects.soap.scenario.security.ScenarioSecurityView;
import com.branevel.examine.ui.projects.soap.scenario.testcase.TestCaseView;
import com.branevel.examine.ui.projects.soap.scenario.viewers.IScenarioDetailsViewer;
import com.branevel.examine.ui.projects.soap.scenario.viewers.IScenarioUpdater;
import com.branevel.examine.ui.utils.ResourceUtils;
import com.vaadin.ui.Component;
import com.vaadin.ui.TabSheet;
import com.vaadin.ui.VerticalLayout;

import java.util.Arrays;
import java.util.List;

public class ScenarioDetailsComponent extends VerticalLayout {

	public static final String ICON_OVERVIEW = "/icons/overview.png";
	public static final String ICON_REQUEST = "/icons/send-request.gif";
	public static final String ICON_RESPONSE = "/icons/reply.gif";
	public static final String ICON_SECURITY = "/icons/security.gif";
	public static final String ICON_TEST = "/icons/test.gif";
	public static final String ICON_SAVE = "/icons/save.gif";

	
	public static final String LBL_OVERVIEW = I18nHelper.str("overview");
	public static final String LBL_REQUEST = I18nHelper.str("request");
	public static final String LBL_RESPONSE = I18nHelper.str("response");
	public static final String LBL_SECURITY = I18nHelper.str("ws.security");
	public static final String LBL_TEST_CASE = I18nHelper.str("testcase");

	/**
	 * Typed as Component, so callers reach it only through the list methods or casts.
	 */
	private Component security;
	private RequestTab requestTab;
	private ResponseTab responseTab;
	private OverviewView overview;
	private TestCaseView testcase;
	private TabSheet tabs;
	
	public ScenarioDetailsComponent() {
		init();
	}

	/**
	 * Expand ratio 1 gives the tab sheet all of this layout's height.
	 */
	private void init() {
		setSizeFull();
		TabSheet tabComp = getTabSheet();
		addComponent(tabComp);
		setExpandRatio(tabComp, 1.0f);
	}
	
	/**
	 * Tab order follows the addTab calls: overview first, test case last.
	 */
	protected TabSheet getTabSheet() {
		if (tabs == null) {
			tabs = new TabSheet();
			tabs.setStyleName("bar");
			tabs.setSizeFull();
			tabs.addTab(getOverviewComponent(),LBL_OVERVIEW,ResourceUtils.getIcon(ICON_OVERVIEW));
			tabs.addTab(getRequestComponent(),LBL_REQUEST,ResourceUtils.getIcon(ICON_REQUEST));
			tabs.addTab(getResponseComponent(),LBL_RESPONSE,ResourceUtils.getIcon(ICON_RESPONSE));
			tabs.addTab(getSecurityComponent(),LBL_SECURITY,ResourceUtils.getIcon(ICON_SECURITY));
			tabs.addTab(getTestCaseComponent(),LBL_TEST_CASE,ResourceUtils.getIcon(ICON_TEST));
		}
		return tabs;
	}
	protected OverviewView getOverviewComponent() {
		if (overview == null) {
			overview = new OverviewView();
		}
		return overview;
	}
	protected RequestTab getRequestComponent() {
		if (requestTab == null) {
			requestTab = RequestTab.get();
		}
		return requestTab;
	}
	protected Component getResponseComponent() {
		if (responseTab == null) {
			responseTab = new ResponseTab();
		}
		return responseTab;
	}
	protected Component getSecurityComponent() {
		if (security == null) {
			security = new ScenarioSecurityView();
		}
		return security;
	}
	protected Component getTestCaseComponent() {
		if (testcase == null) {
			testcase = TestCaseView.get();
		}
		return testcase;
	}

	/**
	 * Only the request, security and test-case views write back into a scenario; overview and
	 * response are display-only. Fields are read directly, so entries are null if this is called
	 * before getTabSheet has run.
	 */
	protected List<IScenarioUpdater> getScenarioUpdaters() {
		// Arrays.asList yields a fixed-size list, so callers cannot add or remove updaters.
		return CastUtils.cast(Arrays.asList(new Component[] {
				requestTab,
				security,
				testcase,
		}));
	}
	/**
	 * Lists all five views in tab order; the manager calls display on each when a scenario is
	 * populated.
	 */
	protected List<IScenarioDetailsViewer> getScenarioViewers() {
		return CastUtils.cast(Arrays.asList(new Component[] {
				overview,
				requestTab,
				responseTab,
				security,
				testcase,
		}));
	}
}
