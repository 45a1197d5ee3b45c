/*
 * Lays out a schedule results panel: a header whose expand and collapse buttons drive the results
 * table below it, with the table given all spare height. The view registers itself with the
 * application event router when built, so a ScheduleDeletedEvent clears the table, while
 * displayResults, from IScheduleInfoResultsViewer, loads a schedule's runs into it.
 */
package com.branevel.examine.ui.tests.schedule.soap;

import com.branevel.examine.ExamineApp;
import com.branevel.examine.domain.events.EventSubscriber;
import com.branevel.examine.domain.tests.TestScheduleInfo;
import com.branevel.examine.ui.tests.events.ScheduleDeletedEvent;
import com.branevel.examine.ui.tests.schedule.IScheduleInfoResultsViewer;
import com.vaadin.ui.HorizontalLayout;
import com.vaadin.ui.VerticalLayout;

/**
 * Test schedule results
 */
public class SoapTestScheduleResultsView extends VerticalLayout implements IScheduleInfoResultsViewer {

	/**
	 * Created on first use by getScheduleResultsTable, which every caller here goes through.
	 */
	SoapTestScheduleResultsTable scheduleResultsTable;

	public SoapTestScheduleResultsView() {
		super();
		initUI();
	}

	private void initUI() {
		addHeader();

		SoapTestScheduleResultsTable schResTable = getScheduleResultsTable();
		addComponent(schResTable);
		setExpandRatio(schResTable, 1.0F);

		ExamineApp.get().getEventRouter().addSubscriber(this);
	}

	private void addHeader() {
		HorizontalLayout hlActions = new SoapTestScheduleResultsHeader() {

			@Override
			protected void doExpandAll() {
				getScheduleResultsTable().expandAll();
			}

			@Override
			protected void doCollapseAll() {
				getScheduleResultsTable().collapseAll();
			}

		};
		hlActions.setSpacing(true);

		addComponent(hlActions);
	}

	private SoapTestScheduleResultsTable getScheduleResultsTable() {
		if (scheduleResultsTable == null) {
			scheduleResultsTable = new SoapTestScheduleResultsTable();
		}

		return scheduleResultsTable;
	}

	/**
	 * Clears the table on every ScheduleDeletedEvent; the event's contents are not checked.
	 */
	@EventSubscriber(ScheduleDeletedEvent.class)
	public void handleScheduleDeleted(ScheduleDeletedEvent evt) {
		getScheduleResultsTable().deleteResults();
	}

	@Override
	public void displayResults(TestScheduleInfo schInfo) {
		getScheduleResultsTable().loadResults(schInfo);
	}

}
