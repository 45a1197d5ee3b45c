package com.branevel.examine.ui.projects.events;

import com.branevel.examine.domain.events.Event;
import com.branevel.examine.domain.soap.scenario.SoapScenario;

/**
 * Event which is fired when the user wants to display test scenario.
 */
@Event
public class OpenScenarioEvent
{
	/**
	 * Null until setScenario is called; listeners read whatever was last set.
	 */
	private SoapScenario scenario;
	
	public SoapScenario getScenario()
	{
		return scenario;
	}

	public void setScenario(SoapScenario scenario)
	{
		this.scenario = scenario;
	}
}
