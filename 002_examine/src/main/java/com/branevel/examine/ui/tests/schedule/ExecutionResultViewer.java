/*
 * A UI component that can render a single test execution result.
 */
package com.branevel.examine.ui.tests.schedule;

import com.branevel.examine.domain.tests.ExecutionResult;
import com.vaadin.ui.Component;

public interface ExecutionResultViewer extends Component {
    void displayResult(ExecutionResult result);
}
