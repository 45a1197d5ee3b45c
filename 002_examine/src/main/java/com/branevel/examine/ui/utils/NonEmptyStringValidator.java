/*
 * Validator that accepts strings of at least one character, so a string of only spaces passes; the
 * given message is reported when validation fails.
 */
package com.branevel.examine.ui.utils;

import com.vaadin.data.validator.AbstractStringValidator;

import org.apache.commons.lang.StringUtils;

public class NonEmptyStringValidator extends AbstractStringValidator {

    public NonEmptyStringValidator(String errorMessage) {
        super(errorMessage);
    }

    @Override
    protected boolean isValidString(String value) {
        return StringUtils.isNotEmpty(value);
    }
}
