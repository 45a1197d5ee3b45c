/*
 * Tab showing a suite's schedules: a toolbar, the schedule table, an auto-refresh component, and a
 * results viewer chosen by suite type. loadData binds a suite: it points the refresher at the
 * suite, loads the table, and swaps in a SOAP or REST results viewer. Toolbar buttons either act
 * on the table's selection or open NewScheduleWindow. The tab subscribes to the event router so
 * new schedules and result-display requests from elsewhere reach the table and the viewer.
 */
package com.branevel.examine.ui.tests.schedule;

import com.branevel.examine.ExamineApp;
import com.branevel.examine.domain.events.EventBus;
import com.branevel.examine.domain.events.EventSubscriber;
import com.branevel.examine.domain.i18n.I18nHelper;
import com.branevel.examine.domain.tests.TestScheduleInfo;
import com.branevel.examine.domain.tests.TestSuite;
import com.branevel.examine.ui.tests.TestSuiteUtil;
import com.branevel.examine.ui.tests.events.NewScheduleEvent;
import com.branevel.examine.ui.tests.events.TestScheduleResultsDisplayEvent;
import com.branevel.examine.ui.tests.schedule.rest.RestTestScheduleResultsView;
import com.branevel.examine.ui.tests.schedule.soap.SoapTestScheduleResultsView;
import com.branevel.examine.ui.utils.LinkButton;
import com.branevel.examine.ui.utils.UIUtils;
import com.vaadin.ui.Alignment;
import com.vaadin.ui.Button;
import com.vaadin.ui.CheckBox;
import com.vaadin.ui.HorizontalLayout;
import com.vaadin.ui.Label;
import com.vaadin.ui.VerticalLayout;

public class ScheduleInfoTab extends VerticalLayout {
    public static final String          ICON_ADD     = "/icons/add.gif";
    public static final String          ICON_DEL     = "/icons/delete.gif";
    public static final String          ICON_REFRESH = "/icons/update.gif";

    public static final String          ICON_PAUSE   = "/icons/pause.png";
    public static final String          ICON_PLAY    = "/icons/play.png";

	ScheduleTable 						scheduleTable;
	IScheduleInfoResultsViewer 			resultsViewer;
	ScheduleInfoRefresher 				refresher;
	CheckBox 							cbRefresh;

	public ScheduleInfoTab() {
		initUI();
		// Subscribes this instance to the event router so the annotated handlers below receive
		// NewScheduleEvent and TestScheduleResultsDisplayEvent.
		registerListeners();
	}

	public void loadData(Long suiteId) {
		this.refresher.setTestSuiteId(suiteId);
		this.scheduleTable.loadData(suiteId);

		// The old viewer is removed before the new one is added, so switching suites leaves at
		// most one viewer below the table.
		if (this.resultsViewer != null) {
			removeComponent(this.resultsViewer);
		}
		this.resultsViewer = getViewerForTestSuite(suiteId);
		if (this.resultsViewer != null) {
			addComponent(this.resultsViewer);
		}
	}

	private IScheduleInfoResultsViewer getViewerForTestSuite(Long suiteId) {
		IScheduleInfoResultsViewer viewer = null;

		// SOAP suites get the SOAP viewer and REST suites get the REST viewer. Any other type
		// leaves the result null, so no viewer is added and result-display events are ignored.
		TestSuite suite = TestSuiteUtil.getSuiteForId(suiteId);

		switch (suite.getType()) {
			case SOAP:
				viewer = new SoapTestScheduleResultsView();
				break;
			case REST:
				viewer = new RestTestScheduleResultsView();
				break;
		}

		return viewer;
	}

	private void initUI() {
		// Always sized 100%
		setWidth("100%");

		setSpacing(true);
		setMargin(true, false, false, false);

		setupTitle();

		// The lazy getter creates the table here, and this must happen before addRefresher because
		// the refresher is built from the scheduleTable field.
		ScheduleTable schTable = getSchedulesTable();

		addComponent(schTable);

		addRefresher();
	}

	private void setupTitle() {
		HorizontalLayout hlTitle = new HorizontalLayout();
		hlTitle.setSpacing(true);

		// Buttons to add and delete schedule entries
		LinkButton btnAddSch = new LinkButton(I18nHelper.str("add.new.schedule"), ICON_ADD,
                new Button.ClickListener() {
                    public void buttonClick(Button.ClickEvent event) {
                        ExamineApp.get().getMainWindow().addWindow(new NewScheduleWindow());
                    }
                });
        LinkButton btnDel = new LinkButton(I18nHelper.str("delete"), ICON_DEL,
                new Button.ClickListener() {
                    public void buttonClick(Button.ClickEvent event) {
                        getSchedulesTable().deleteSelectedSchedules();
                    }
                });

        // Button and switch to refresh and auto refresh the grids
        LinkButton btnRefresh = new LinkButton(I18nHelper.str("refresh"), ICON_REFRESH,
                new Button.ClickListener() {
                    public void buttonClick(Button.ClickEvent event) {
                        refreshData();
                    }
                });
        // A click toggles auto refresh. Immediate mode sends each change to the server at once, so
        // the thread starts or stops without waiting for another request.
        this.cbRefresh = new CheckBox(I18nHelper.str("auto.refresh"),
                new Button.ClickListener() {
                    public void buttonClick(Button.ClickEvent event) {
                        toggleRefresh();
                    }
                });
		this.cbRefresh.setImmediate(true);

		//
		// Buttons to pause and resume schedules
		//
        LinkButton btnPause = new LinkButton(I18nHelper.str("pause"), ICON_PAUSE,
                new Button.ClickListener() {
                    public void buttonClick(Button.ClickEvent event) {
                        getSchedulesTable().pauseSelectedSchedules();
                    }
                });
        LinkButton btnResume = new LinkButton(I18nHelper.str("resume"), ICON_PLAY,
                new Button.ClickListener() {
                    public void buttonClick(Button.ClickEvent event) {
                        getSchedulesTable().resumeSelectedSchedules();
                    }
                });

        hlTitle.addComponent(btnAddSch);
		hlTitle.addComponent(btnDel);
		hlTitle.addComponent(btnRefresh);
		hlTitle.addComponent(this.cbRefresh);

		// Add some space
		Label spacer = new Label();
		spacer.setWidth("100px");
		hlTitle.addComponent(spacer);

		hlTitle.addComponent(btnPause);
		hlTitle.addComponent(btnResume);

		UIUtils.alignChildComponents(hlTitle, Alignment.MIDDLE_CENTER);

		addComponent(hlTitle);
	}

	private void refreshData() {
		// A one-off reload through the refresher, which reloads the table for the suite last
		// passed to loadData.
		this.refresher.reloadSchedules();
	}

	private void toggleRefresh() {
		// Checked starts the background reload thread and client polling. Unchecked lets the
		// thread finish after its current sleep.
		Boolean ischecked = (Boolean) this.cbRefresh.getValue();
		if (ischecked) {
			this.refresher.startRefreshing();
		} else {
			this.refresher.stopRefreshing();
		}
	}

	private void addRefresher() {
		this.refresher = new ScheduleInfoRefresher(this.scheduleTable);

		// The Refresher component is added to this layout because it must be part of the UI to
		// make the browser poll.
		addComponent(this.refresher.getRefresher());
	}

	private void registerListeners() {
		EventBus er = ExamineApp.get().getEventRouter();
		er.addSubscriber(this);
	}

	private ScheduleTable getSchedulesTable() {
		if (this.scheduleTable == null) {
			this.scheduleTable = new ScheduleTable();
		}
		return this.scheduleTable;
	}

	@EventSubscriber(NewScheduleEvent.class)
	public void handleNewScheduleAdded(NewScheduleEvent evt) {
		if (evt != null) {
			TestScheduleInfo schInfo = evt.getScheduleInfo();
			if (schInfo != null) {
				getSchedulesTable().addSchedule(schInfo);
			}
		}
	}

	@EventSubscriber(TestScheduleResultsDisplayEvent.class)
	public void handleDisplayScheduleResults(TestScheduleResultsDisplayEvent evt) {
		if (evt != null) {
			TestScheduleInfo schInfo = evt.getInfo();
			if (schInfo != null && this.resultsViewer != null) {
				this.resultsViewer.displayResults(schInfo);
			}
		}
	}

}
