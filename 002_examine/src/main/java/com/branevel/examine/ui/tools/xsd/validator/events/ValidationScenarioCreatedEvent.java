/*
 * Event for the application router that carries a ValidationScenario to its subscribers, holding
 * only the reference passed in.
 */
package com.branevel.examine.ui.tools.xsd.validator.events;

import com.branevel.examine.domain.events.Event;
import com.branevel.examine.domain.tools.validation.ValidationScenario;

@Event
public class ValidationScenarioCreatedEvent {

    private ValidationScenario scenario;

    public ValidationScenarioCreatedEvent(ValidationScenario scenario) {
        this.scenario = scenario;
    }

    public ValidationScenario getScenario() {
        return scenario;
    }
}
