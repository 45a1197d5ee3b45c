/*
 * Reports a subscriber class that declares more than one method marked as a subscriber method,
 * naming the class and both methods in a localized message.
 */
package com.branevel.examine.domain.exceptions;

import static com.branevel.examine.domain.i18n.I18nHelper.str;

import java.lang.reflect.Method;
import java.text.MessageFormat;

/**
 * Exception to signal that an event subscriber has multiple methods
 * annotated as subscriber methods.
 * 
 */
public class DuplicateSubscriberMethodException extends RuntimeException {

    private static final long serialVersionUID = -1803887754663396855L;

    public DuplicateSubscriberMethodException( Class<? extends Object> subscriber,
            Method duplicateMethod, Method subscriberMethod ) {
        // Placeholders are filled as {0} class name, {1} subscriberMethod, {2} duplicateMethod,
        // the reverse of the constructor's method parameter order.
        super(MessageFormat.format(str("multiple.subscriber.method.declarations"), subscriber.getName(),
                                   subscriberMethod.getName(), duplicateMethod.getName()));
    }
}
