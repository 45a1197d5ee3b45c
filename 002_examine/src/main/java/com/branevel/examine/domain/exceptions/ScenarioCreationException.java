package com.branevel.examine.domain.exceptions;

/**
 * This exception signals that the creation of a scenario failed.
 */
public class ScenarioCreationException extends RuntimeException {

    /**
     * @param message
     */
    public ScenarioCreationException( String message ) {
        super( message );
    }

    /**
     * @param message
     * @param cause
     */
    public ScenarioCreationException( String message, Throwable cause ) {
        // Keeps the underlying failure as the cause, so its stack trace survives the wrap.
        super( message, cause );
    }
    
}
