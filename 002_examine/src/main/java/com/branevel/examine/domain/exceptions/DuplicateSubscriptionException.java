/*
 * Signals that a subscriber class is added a second time; the message carries that class's fully
 * qualified name.
 */
package com.branevel.examine.domain.exceptions;

import static com.branevel.examine.domain.i18n.I18nHelper.str;

public class DuplicateSubscriptionException extends RuntimeException {

    private static final long serialVersionUID = 1710988524955675742L;

    public DuplicateSubscriptionException( Class<?> subscriberClass ) {
        super(str("class.0.is.already.added", subscriberClass.getName()));
    }
}
