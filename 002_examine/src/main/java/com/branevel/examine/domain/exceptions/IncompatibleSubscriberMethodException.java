/*
 * Signals a subscriber method that cannot accept the given event class.
 */
package com.branevel.examine.domain.exceptions;

import static com.branevel.examine.domain.i18n.I18nHelper.str;

import java.lang.reflect.Method;
import java.text.MessageFormat;

public class IncompatibleSubscriberMethodException extends RuntimeException {

    private static final long serialVersionUID = 4404069292505802332L;

    public IncompatibleSubscriberMethodException( Class<? extends Object> subscriberClass,
            Method subscriberMethod, Class<? extends Object> eventClass ) {
        // Placeholders are filled as {0} method name, {1} subscriber class name, {2} event class
        // name, unlike the constructor's parameter order.
        super(MessageFormat.format(str("invalid.subscriber.method"), subscriberMethod
                .getName(), subscriberClass.getName(), eventClass.getName()));
    }
}
