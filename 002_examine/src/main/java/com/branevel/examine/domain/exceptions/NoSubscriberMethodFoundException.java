/*
 * Signals a subscriber class with no method carrying the EventSubscriber annotation.
 */
package com.branevel.examine.domain.exceptions;

import static com.branevel.examine.domain.i18n.I18nHelper.str;

import com.branevel.examine.domain.events.EventSubscriber;

import java.text.MessageFormat;

public class NoSubscriberMethodFoundException extends RuntimeException {

    private static final long serialVersionUID = 2145403658103285993L;

    public NoSubscriberMethodFoundException( Class<? extends Object> subscriberClass ) {
        // {0} gets the Class object, which MessageFormat renders through toString as "class " or
        // "interface " plus its name; {1} gets the annotation's name.
        super(MessageFormat.format(str("no.annotated.subscriber.methods"), subscriberClass, EventSubscriber.class.getName()));
    }

}
