/*
 * Unchecked exception thrown by canDisplay when a viewer cannot show some XML; its message becomes
 * a user warning.
 */
package com.branevel.examine.ui.tools.xml;

@SuppressWarnings("serial")
public class CannotDisplayXmlException extends RuntimeException
{
    public CannotDisplayXmlException(String message) {
            super(message);
    }

    public CannotDisplayXmlException(String message, Throwable cause) {
            super(message, cause);
    }
}
