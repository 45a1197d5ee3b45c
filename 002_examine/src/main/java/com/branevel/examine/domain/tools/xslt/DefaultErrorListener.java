package com.branevel.examine.domain.tools.xslt;

import java.util.ArrayList;
import java.util.List;

import javax.xml.transform.ErrorListener;
import javax.xml.transform.TransformerException;

/**
 * Collects the warnings, errors and fatal errors reported during a transformation, each as its
 * message with the location in the stylesheet where known. Nothing is rethrown; the transformer
 * itself stops after a fatal error. The lists keep growing over every transformation the listener
 * is set on.
 */
public class DefaultErrorListener implements ErrorListener
{
    private final List<String> errors      = new ArrayList<String>();
    private final List<String> warnings    = new ArrayList<String>();
    private final List<String> fatalErrors = new ArrayList<String>();

    public void warning ( TransformerException exception ) throws TransformerException
    {
        warnings.add( exception.getMessageAndLocation() );
    }

    public void error ( TransformerException exception ) throws TransformerException
    {
        errors.add( exception.getMessageAndLocation() );
    }

    public void fatalError ( TransformerException exception ) throws TransformerException
    {
        fatalErrors.add( exception.getMessageAndLocation() );
    }

    public List<String> getErrors ()
    {
        return errors;
    }

    public List<String> getWarnings ()
    {
        return warnings;
    }

    public List<String> getFatalErrors ()
    {
        return fatalErrors;
    }
}
