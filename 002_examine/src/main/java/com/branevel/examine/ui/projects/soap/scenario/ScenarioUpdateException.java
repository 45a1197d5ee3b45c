/*
 * Unchecked exception carrying a message; saveScenario shows it as a scenario configuration
 * warning.
 */
package com.branevel.examine.ui.projects.soap.scenario;

public class ScenarioUpdateException extends RuntimeException {

	public ScenarioUpdateException(String message) {
		super(message);
	}

}
