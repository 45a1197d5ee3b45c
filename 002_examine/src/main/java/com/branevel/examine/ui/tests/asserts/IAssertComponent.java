/*
 * UI component that edits one test assertion, reports whether it is selected and valid, and loads
 * saved ones.
 */
package com.branevel.examine.ui.tests.asserts;

import com.branevel.examine.domain.tests.TestAssertion;
import com.vaadin.ui.Component;

public interface IAssertComponent extends Component {
    TestAssertion getAssertion();
    boolean isSelected();
    boolean isValid();

    void configure(TestAssertion assertion);
}
