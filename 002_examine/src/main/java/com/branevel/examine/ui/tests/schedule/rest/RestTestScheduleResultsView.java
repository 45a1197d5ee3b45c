/*
 * Lays out the results header above the results table and shows a schedule's REST results when
 * displayResults is called. The header's expand and collapse hooks are overridden to drive the
 * same lazily created table. The view registers with the application event router, so
 * ScheduleDeletedEvent clears the table.
 */
package com.branevel.examine.ui.tests.schedule.rest;

import com.branevel.examine.ExamineApp;
import com.branevel.examine.domain.events.EventSubscriber;
import com.branevel.examine.domain.tests.TestScheduleInfo;
import com.branevel.examine.ui.tests.events.ScheduleDeletedEvent;
import com.branevel.examine.ui.tests.schedule.IScheduleInfoResultsViewer;
import com.vaadin.ui.HorizontalLayout;
import com.vaadin.ui.VerticalLayout;

/**
 * View that displays test schedule results.
 */
public class RestTestScheduleResultsView extends VerticalLayout
			implements IScheduleInfoResultsViewer {

	RestTestScheduleResultsTable scheduleResultsTable;
	
	public RestTestScheduleResultsView(){
		initUI();
	}
	
	private void initUI() {
		
		addHeader();
		
		RestTestScheduleResultsTable schResTable = getScheduleResultsTable(); 
		addComponent(schResTable);
		setExpandRatio(schResTable, 1.0f);
		
		// Registration is what lets the annotated handleScheduleDeleted receive
		// ScheduleDeletedEvent.
		ExamineApp.get().getEventRouter().addSubscriber(this);
		
	}
	
	private void addHeader(){
		// The anonymous subclass wires the header's empty hooks to the table's expandAll and
		// collapseAll.
		HorizontalLayout hlActions = new RestTestScheduleResultsHeader(){
			@Override
			protected void doExpandAll(){
				getScheduleResultsTable().expandAll();
			}	
			
			@Override
			protected void doCollapseAll(){
				getScheduleResultsTable().collapseAll();
			}	
		};
		hlActions.setSpacing(true);
		addComponent(hlActions);
	}
	
	/**
	 * Lazy creation lets the header callbacks and initUI share one table instance.
	 */
	private RestTestScheduleResultsTable getScheduleResultsTable(){
		if ( scheduleResultsTable == null ){
			scheduleResultsTable = new RestTestScheduleResultsTable();
		}
		return scheduleResultsTable;
	}
	
	@EventSubscriber(ScheduleDeletedEvent.class)
	public void handleScheduleDeleted(ScheduleDeletedEvent evt){
		// Clears all results, whichever schedules were deleted.
		getScheduleResultsTable().deleteResults();
	}

	@Override
	public void displayResults(TestScheduleInfo schInfo) {
		getScheduleResultsTable().loadResults(schInfo);
	}

}
