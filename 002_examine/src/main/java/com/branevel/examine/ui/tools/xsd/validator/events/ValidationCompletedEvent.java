/*
 * Event reporting a validation outcome: true means success, otherwise msg holds the failure text
 * that ValidatorDetailsComponent displays.
 */
package com.branevel.examine.ui.tools.xsd.validator.events;

import com.branevel.examine.domain.events.Event;

@Event
public class ValidationCompletedEvent {

    private boolean result;
    private String msg;

    public ValidationCompletedEvent(boolean result, String failMsg) {
        this.result = result;
        this.msg = failMsg;
    }

    public boolean isResult() {
        return result;
    }

    public String getMsg() {
        return msg;
    }

}
