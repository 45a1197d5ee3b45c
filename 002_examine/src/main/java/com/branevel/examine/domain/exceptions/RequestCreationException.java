package com.branevel.examine.domain.exceptions;

/**
 * This exception signals that a request message could not be built.
 */
public class RequestCreationException extends RuntimeException {

    /**
     * @param message
     * @param cause
     */
    public RequestCreationException( String message, Throwable cause ) {
        super( message, cause );
    }

}
