/*
 * Signals an event class that lacks the event annotation.
 */
package com.branevel.examine.domain.exceptions;

import static com.branevel.examine.domain.i18n.I18nHelper.str;

public class EventClassNotAnnotatedException extends RuntimeException {

    private static final long serialVersionUID = 6873729833435184986L;

    public EventClassNotAnnotatedException( Class<?> eventClass ) {
        // The Class object itself, not getName(), is passed as the message argument.
        super( str("event.class.0.not.annotated.with.event", eventClass ) );
    }
}
