package com.branevel.examine.ui.projects.soap.scenario.viewers;

import com.branevel.examine.domain.soap.scenario.SoapScenario;

/**
 * Describes how a data source can update {@link SoapScenario} content displayed in a viewer.
 */
public interface IScenarioUpdater {

	/**
	 * Update the view with the specified Soap Scenario.
	 * @param soapScenario The scenario to use to update viewer's content.
	 */
	public void update(SoapScenario soapScenario);

}
