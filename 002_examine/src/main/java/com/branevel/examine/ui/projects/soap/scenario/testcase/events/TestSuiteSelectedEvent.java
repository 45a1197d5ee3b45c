/*
 * Event object carrying a TestSuite. It is created with the no-argument constructor, and the suite
 * is then set through setSuite.
 */
package com.branevel.examine.ui.projects.soap.scenario.testcase.events;

import com.branevel.examine.domain.events.Event;
import com.branevel.examine.domain.tests.TestSuite;

@Event
public class TestSuiteSelectedEvent {

	TestSuite suite;

	public TestSuiteSelectedEvent() {
	}

	public TestSuite getSuite() {
		return suite;
	}

	public void setSuite(TestSuite suite) {
		this.suite = suite;
	}
}
