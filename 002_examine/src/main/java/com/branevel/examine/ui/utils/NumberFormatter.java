/*
 * Formats and parses a property's value with the default-locale number format.
 */
package com.branevel.examine.ui.utils;

import com.vaadin.data.Property;
import com.vaadin.data.util.PropertyFormatter;

import java.text.NumberFormat;

public class NumberFormatter extends PropertyFormatter {

    /**
     * Shared prototype created lazily under the class lock; each call gets a clone because
     * NumberFormat instances are not safe for concurrent use.
     */
    static NumberFormat format;

    private NumberFormat getFormat() {
        synchronized (NumberFormatter.class) {
            if (format == null) {
                format = NumberFormat.getNumberInstance();
            }
            return (NumberFormat) format.clone();
        }
    }
    
    public NumberFormatter(Property propertyDataSource) {
        super(propertyDataSource);
    }

    @Override
    public String format(Object value) {
        // In a US locale, for example, 1234.5 formats as 1,234.5.
        return getFormat().format(value);
    }

    @Override
    public Object parse(String formattedValue) throws Exception {
        return getFormat().parse(formattedValue);
    }
}
