/*
 * Signals an event type for which no subscription exists.
 */
package com.branevel.examine.domain.exceptions;

import static com.branevel.examine.domain.i18n.I18nHelper.str;

import java.text.MessageFormat;

public class EventNotSubscribedException extends RuntimeException {

    private static final long serialVersionUID = 3715484742311180580L;

    public EventNotSubscribedException( Class<?> event ) {
        // {0} in the localized pattern becomes the event's fully qualified class name.
        super( MessageFormat.format(str("event.not.registered"), event.getName() ) );
    }
}
