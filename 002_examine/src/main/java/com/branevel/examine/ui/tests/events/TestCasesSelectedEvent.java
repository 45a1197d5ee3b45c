/*
 * Event carrying picked test cases; the setter stores the passed list reference itself, so later
 * changes to that list show through the getter.
 */
package com.branevel.examine.ui.tests.events;

import com.branevel.examine.domain.events.Event;
import com.branevel.examine.domain.tests.TestCase;

import java.util.Collection;
import java.util.List;

@Event
public class TestCasesSelectedEvent
{
	Collection<TestCase> testCases;

	public Collection<TestCase> getTestCases()
	{
		return testCases;
	}

	public void setTestCases( List<TestCase> scenarios )
	{
		this.testCases = scenarios;
	}
}
