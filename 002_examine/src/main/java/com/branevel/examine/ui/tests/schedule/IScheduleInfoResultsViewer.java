/*
 * A UI component that shows the results recorded for a given test schedule.
 */
package com.branevel.examine.ui.tests.schedule;

import com.branevel.examine.domain.tests.TestScheduleInfo;
import com.vaadin.ui.Component;

public interface IScheduleInfoResultsViewer extends Component {
    void displayResults(TestScheduleInfo schedule);
}
