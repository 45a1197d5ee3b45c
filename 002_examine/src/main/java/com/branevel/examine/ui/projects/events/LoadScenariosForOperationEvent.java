/*
 * Event carrying the scenarios found for one operation along with that operation's name. Both are
 * filled through setters after the no-argument constructor, so each is null until it is set.
 */
package com.branevel.examine.ui.projects.events;

import com.branevel.examine.domain.events.Event;
import com.branevel.examine.domain.soap.scenario.SoapScenario;

import java.util.Collection;

/**
 * Fired when the number of scenarios is known for the selected project/operation.
 *
 */
@Event
public class LoadScenariosForOperationEvent
{
	/**
	 * Package-private, so code in this package can also set the fields directly.
	 */
	Collection<SoapScenario> scenarios;
	String operationName;
	
	public LoadScenariosForOperationEvent()
	{
	}

	public Collection<SoapScenario> getScenarios()
	{
		return scenarios;
	}

	public void setScenarios(Collection<SoapScenario> scenarios)
	{
		this.scenarios = scenarios;
	}

	public String getOperationName()
	{
		return operationName;
	}

	public void setOperationName(String operationName)
	{
		this.operationName = operationName;
	}
}
