/*
 * Event for the application router carrying a schema id and the RunValidationAction to use.
 * ValidationActionHandler fires it, and XmlXsdTabs validates the editor's current XML against that
 * schema.
 */
package com.branevel.examine.ui.tools.xsd.validator.events;

import com.branevel.examine.domain.events.Event;
import com.branevel.examine.ui.tools.xsd.validator.RunValidationAction;

@Event
public class RunSchemaValidationEvent {
    private Long schemaId;
    private RunValidationAction action;

    public RunSchemaValidationEvent(RunValidationAction action, Long schemaId) {
        this.action = action;
        this.schemaId = schemaId;
    }

    public Long getSchemaId() {
        return schemaId;
    }

    public RunValidationAction getAction() {
        return action;
    }

}
