package com.branevel.examine.domain.schemas;

import com.branevel.examine.domain.exceptions.SchemaValidationException;
import com.branevel.examine.domain.i18n.I18nHelper;

import javax.xml.XMLConstants;
import javax.xml.transform.Source;
import javax.xml.validation.Schema;
import javax.xml.validation.SchemaFactory;
import javax.xml.validation.Validator;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXException;
import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.SAXNotSupportedException;
import org.xml.sax.SAXParseException;

/**
 * setSchemas must run before validate. Without it, validate only logs a warning and accepts any
 * input.
 */
public class SchemaValidator {

    public static final Logger log = LoggerFactory.getLogger(SchemaValidator.class);

    Schema schema;

    ErrorHandler errorHandler;

    public SchemaValidator() {
    }

    /**
     * Validate the input source against the underlying schema(s).
     *
     * @param input Source to validate
     * @throws SchemaValidationException if the input source is invalid for any reason
     */
    public void validate(Source input) {
        if (schema != null) {
            // Each call gets a new Validator, since JAXP Validator instances are not thread-safe.
            // The compiled Schema is shared.
            Validator validator = schema.newValidator();

            // do not load external DTDs referenced by the input
            try {
                // An empty value allows no protocol. Parsers that lack the property skip it with
                // only a debug log.
                validator.setProperty(XMLConstants.ACCESS_EXTERNAL_DTD, "");
            }
            catch (SAXNotRecognizedException | SAXNotSupportedException e) {
                log.debug(e.getMessage());
            }

            // The default handler is stored in the field, so later calls reuse it.
            if (errorHandler == null) {
                errorHandler = new LoggingErrorHandler();
            }

            validator.setErrorHandler(errorHandler);

            // Errors rethrown by the handler, I/O failures and any other exception all leave as
            // SchemaValidationException.
            try {
                validator.validate(input);
            }
            catch (Exception e) {
                throw new SchemaValidationException(e);
            }
        }
        else {
            log.warn(I18nHelper.str("schema.was.null.unable.to.validate.input.source"));
        }
    }

    /**
     * All sources compile into one Schema that replaces the previous one. If compiling throws
     * SAXException, the field keeps its old value.
     */
    public void setSchemas(Source[] sources) throws SAXException {
        SchemaFactory schemaFactory = SchemaFactory.newInstance(XMLConstants.W3C_XML_SCHEMA_NS_URI);

        // do not load external DTDs referenced by the schema documents
        try {
            schemaFactory.setProperty(XMLConstants.ACCESS_EXTERNAL_DTD, "");
        }
        catch (SAXNotRecognizedException | SAXNotSupportedException e) {
            log.debug(e.getMessage());
        }

        schema = schemaFactory.newSchema(sources);
    }

    public void setErrorHandler(ErrorHandler errorHandler) {
        this.errorHandler = errorHandler;
    }

    /**
     * Default error handler implementation.
     */
    class LoggingErrorHandler implements ErrorHandler {

        /**
         * Warnings also throw, so a warning fails validation the same way an error does.
         */
        public void warning(SAXParseException e) throws SAXException {
            log.warn(e.getMessage());
            // By always re-throwing the error, we ensure that all failure scenarios are
            // caught and dealt with.
            throw e;
        }

        public void error(SAXParseException e) throws SAXException {
            log.error(e.getMessage());
            throw e;

        }

        public void fatalError(SAXParseException e) throws SAXException {
            log.error(e.getMessage());
            throw e;
        }
    }
}
