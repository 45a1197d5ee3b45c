/*
 * Holds a schedule's results as a two-level tree for the results table. Each ScheduleRunData
 * becomes a parent item named after the run. Each REST execution result in that run becomes a leaf
 * child carrying resource, method, formatted times, duration and success. The constructor declares
 * the properties, and loadData replaces everything on each call.
 */
package com.branevel.examine.ui.tests.schedule.rest;

import com.branevel.examine.domain.rest.RestExecutionResult;
import com.branevel.examine.domain.tests.ExecutionResult;
import com.branevel.examine.domain.tests.ScheduleRunData;
import com.branevel.examine.domain.tests.TestScheduleInfo;
import com.branevel.examine.domain.utils.CalendarUtil;
import com.vaadin.data.Item;
import com.vaadin.data.util.HierarchicalContainer;

import java.util.Calendar;
import java.util.Set;

/**
 * Container for the results of a REST Web Service Test Schedule.
 *
 */
class RestTestScheduleResultsContainer extends HierarchicalContainer {
	
	/** Meta Info **/
	public static final String PROP_NAME = "name";
	
	/** Web Service Test Properties **/		
	public static final String PROP_RESOURCE_PATH = "resource.path";   
	public static final String PROP_METHOD 		= "method";                        	
	public static final String PROP_BASE_PATH 	= "resource.base";          
			
	/** Execution Information **/	
	public static final String PROP_START_TIME	= "start"; 
	public static final String PROP_END_TIME	= "end"; 
	public static final String PROP_DURATION	= "duration"; 
	public static final String PROP_STATUS 		= "status";
	/**
	 * Not declared as a container property; the table supplies this column through a generator.
	 */
	public static final String PROP_VIEW_RESULT = "view";
	
	
	RestTestScheduleResultsContainer(){
		this.addContainerProperty(PROP_NAME, String.class, "");
		this.addContainerProperty(PROP_RESOURCE_PATH, String.class, "");
		this.addContainerProperty(PROP_METHOD, String.class, "");
		this.addContainerProperty(PROP_BASE_PATH, String.class, "");
		this.addContainerProperty(PROP_START_TIME, String.class, "");
		this.addContainerProperty(PROP_END_TIME, String.class, "");
		// Duration and status default to null rather than empty strings, since their types are
		// Long and Boolean.
		this.addContainerProperty(PROP_DURATION, Long.class, null);
		this.addContainerProperty(PROP_STATUS, Boolean.class, null);
	}
	
	void loadData(TestScheduleInfo schInfo){
		// Clearing first makes each call a full replacement rather than an append.
		this.removeAllItems();
		Set<ScheduleRunData> runs = schInfo.getRunData();
		for ( ScheduleRunData run : runs ){
			// addItem returns null when the id is already present, so a duplicate run and all its
			// results are skipped.
			Item runItem = this.addItem(run);
			if ( runItem != null ){
				this.setChildrenAllowed(run, true);
				runItem.getItemProperty(PROP_NAME).setValue(run.getName());
				
				Set<ExecutionResult> results = run.getResults();
				for ( ExecutionResult result : results ){					
					// Results of other types are left out of the tree.
					if (result instanceof RestExecutionResult){						
						RestExecutionResult res = (RestExecutionResult)result;							
						// Null when the same result object is already in the container, as when it
						// appears under two runs; only the first placement is kept.
						Item resultItem = this.addItem(res);
						if ( resultItem != null ){
							
							resultItem.getItemProperty(PROP_NAME).setValue(res.getResourceName());
							resultItem.getItemProperty(PROP_RESOURCE_PATH).setValue(res.getResourceUri());
							resultItem.getItemProperty(PROP_METHOD).setValue(res.getMethod());
							resultItem.getItemProperty(PROP_BASE_PATH).setValue(res.getBaseUri());
							
							Calendar startTimeCal = CalendarUtil.getTimeAsCalendar(res.getStartTime());
							// Times are stored as millisecond-precision strings, so sorting on
							// start or end compares text, not time values.
							String startVal = CalendarUtil.getFormattedDate(startTimeCal, CalendarUtil.FORMAT_WITH_MS);							
							resultItem.getItemProperty(PROP_START_TIME).setValue(startVal);
							
							Calendar endTimeCal = CalendarUtil.getTimeAsCalendar(res.getEndTime());
							String endVal = CalendarUtil.getFormattedDate(endTimeCal, CalendarUtil.FORMAT_WITH_MS);
							resultItem.getItemProperty(PROP_END_TIME).setValue(endVal);
							
							resultItem.getItemProperty(PROP_DURATION).setValue(res.getDuration());							
							resultItem.getItemProperty(PROP_STATUS).setValue(res.isSuccess());		
							
							// Marks the result as a leaf and attaches it to its run, which was
							// allowed children when it was added.
							this.setChildrenAllowed(result, false);
							this.setParent(result, run);
						}						
					}
				}				
			}						
		}

	}
	
	@Override
	public void sort(Object[] propertyId, boolean[] ascending){
		super.sort(propertyId, ascending);						
	}
}
