/*
 * A form component that validates its own input and builds a test schedule from it.
 */
package com.branevel.examine.ui.tests.schedule;

import com.branevel.examine.domain.tests.TestScheduleInfo;
import com.vaadin.ui.Component;

/**
 * Test Schedule Provider
 *
 */
public interface IScheduleProvider extends Component {
    TestScheduleInfo getSchedule();

    boolean isValid();
}
