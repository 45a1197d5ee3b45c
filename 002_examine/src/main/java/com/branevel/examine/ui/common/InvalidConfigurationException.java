package com.branevel.examine.ui.common;

import com.vaadin.ui.Component;

/**
 * Thrown when a field is in an invalid state or the state of various fields conflict.
 */
public class InvalidConfigurationException extends Exception {

    /**
     * The component whose state is invalid or conflicting, so a caller can point the user at it.
     */
    private Component source;

    public InvalidConfigurationException(String message, Component source) {
        super(message);
        this.source = source;
    }

    public Component getSource() {
        return source;
    }
}
