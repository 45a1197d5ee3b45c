/*
 * Event for the application router that pairs a scenario id with the RunValidationAction to use.
 * XmlXsdTabs handles it by validating the editor's current XML against that scenario.
 */
package com.branevel.examine.ui.tools.xsd.validator.events;

import com.branevel.examine.domain.events.Event;
import com.branevel.examine.ui.tools.xsd.validator.RunValidationAction;

@Event
public class RunScenarioValidationEvent {

    private Long scenarioId;
    private RunValidationAction action;

    public RunScenarioValidationEvent(RunValidationAction action, Long scenarioId) {
        this.action = action;
        this.scenarioId = scenarioId;
    }

    public Long getScenarioId() {
        return scenarioId;
    }

    public RunValidationAction getAction() {
        return action;
    }

}
