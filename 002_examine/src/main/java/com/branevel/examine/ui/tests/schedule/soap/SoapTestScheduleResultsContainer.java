/*
 * Fills a hierarchical Vaadin container with one test schedule's runs and, under each run, its
 * SOAP scenario results, for a tree table to show. The constructor declares the typed columns.
 * loadData clears everything and rebuilds it from a TestScheduleInfo, adding each run as a root
 * item and each SoapScenarioExecutionResult as a leaf child of its run. Results of other types are
 * skipped.
 */
package com.branevel.examine.ui.tests.schedule.soap;

import com.branevel.examine.domain.soap.scenario.SoapScenarioExecutionResult;
import com.branevel.examine.domain.tests.ExecutionResult;
import com.branevel.examine.domain.tests.ScheduleRunData;
import com.branevel.examine.domain.tests.TestScheduleInfo;
import com.branevel.examine.domain.utils.CalendarUtil;
import com.vaadin.data.Item;
import com.vaadin.data.util.HierarchicalContainer;

import java.util.Calendar;
import java.util.Set;

/**
 * Test schedule results
 */
@SuppressWarnings("serial")
class SoapTestScheduleResultsContainer extends HierarchicalContainer {

	// status (success/fail) is in container, but also displayed in a gen column
	public static final String PROP_NAME = "name";
	public static final String PROP_SERVICE = "service.name";
	public static final String PROP_OP = "operation.name";
	public static final String PROP_BINDING = "binding.name";
	public static final String PROP_START_TIME = "start";
	public static final String PROP_END_TIME = "end";
	public static final String PROP_DURATION = "duration";
	public static final String PROP_STATUS = "status";
	/**
	 * Not declared as a container property; the table generates this column, so no data is stored
	 * under it here.
	 */
	public static final String PROP_VIEW_RESULT = "view";

	SoapTestScheduleResultsContainer() {
		super();

		addContainerProperty(PROP_NAME, String.class, "");
		addContainerProperty(PROP_SERVICE, String.class, "");
		addContainerProperty(PROP_OP, String.class, "");
		addContainerProperty(PROP_BINDING, String.class, "");
		addContainerProperty(PROP_START_TIME, String.class, "");
		addContainerProperty(PROP_END_TIME, String.class, "");
		// Run rows never set duration or status, so they keep these null defaults and show empty
		// cells.
		addContainerProperty(PROP_DURATION, Long.class, null);
		addContainerProperty(PROP_STATUS, Boolean.class, null);
	}

	void loadData(TestScheduleInfo schInfo) {
		// Clearing first makes each call replace the previous schedule rather than add to it.
		this.removeAllItems();

		Set<ScheduleRunData> runs = schInfo.getRunData();
		for (ScheduleRunData run : runs) {
			// The run object is its own item id; addItem returns null for an id already present,
			// so a duplicate run is skipped along with all its results.
			Item runItem = this.addItem(run);
			if (runItem != null) {
				setChildrenAllowed(run, true);
				runItem.getItemProperty(PROP_NAME).setValue(run.getName());

				Set<ExecutionResult> results = run.getResults();
				for (ExecutionResult result : results) {
					if (result instanceof SoapScenarioExecutionResult) {
						SoapScenarioExecutionResult res = (SoapScenarioExecutionResult) result;
						Item resultItem = this.addItem(result);
						if (resultItem != null) {
							resultItem.getItemProperty(PROP_NAME).setValue(res.getScenarioName());
							resultItem.getItemProperty(PROP_SERVICE).setValue(res.getServiceName());
							resultItem.getItemProperty(PROP_OP).setValue(res.getOperationName());
							resultItem.getItemProperty(PROP_BINDING).setValue(res.getBindingName());
							Calendar startTimeCal = CalendarUtil.getTimeAsCalendar(res.getStartTime());
							// Start and end times are stored as formatted strings with
							// milliseconds, not as time values.
							String startVal = CalendarUtil.getFormattedDate(startTimeCal, CalendarUtil.FORMAT_WITH_MS);
							resultItem.getItemProperty(PROP_START_TIME).setValue(startVal);
							Calendar endTimeCal = CalendarUtil.getTimeAsCalendar(res.getEndTime());
							String endVal = CalendarUtil.getFormattedDate(endTimeCal, CalendarUtil.FORMAT_WITH_MS);
							resultItem.getItemProperty(PROP_END_TIME).setValue(endVal);
							resultItem.getItemProperty(PROP_DURATION).setValue(res.getDuration());
							resultItem.getItemProperty(PROP_STATUS).setValue(res.isSuccess());
							setChildrenAllowed(result, false);
							// setParent nests the result under its run and needs both ids already
							// in the container, so it has to follow addItem.
							setParent(result, run);
						}
					}
				}
			}
		}
	}

	@Override
	public void sort(Object[] propertyId, boolean[] ascending) {
		super.sort(propertyId, ascending);
	}

}
