/*
 * Contract for a viewer that displays the details of a given SoapScenario.
 */
package com.branevel.examine.ui.projects.soap.scenario.viewers;

import com.branevel.examine.domain.soap.scenario.SoapScenario;

public interface IScenarioDetailsViewer {

	public void display(SoapScenario scenario);

}
