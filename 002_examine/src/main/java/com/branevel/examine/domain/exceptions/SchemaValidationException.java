package com.branevel.examine.domain.exceptions;

/**
 * This exception signals that a document could not be validated against its schemas, or is
 * invalid for them.
 */
public class SchemaValidationException extends RuntimeException {

    /**
     * @param cause
     */
    public SchemaValidationException( Throwable cause ) {
        super( cause );
    }

}
