package com.branevel.examine.domain.exceptions;

/**
 * This exception signals that the internal building of a scenario failed.
 */
public class ScenarioBuildException extends RuntimeException {

    /**
     * @param message the detail message.
     */
    public ScenarioBuildException( String message ) {
        // Only a message is kept; this constructor records no cause.
        super( message );
    }
}
