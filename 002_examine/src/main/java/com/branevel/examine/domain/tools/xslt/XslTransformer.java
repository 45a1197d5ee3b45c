/*
 * Runs XSLT transformations on strings, using a TransformerFactory set up for secure processing.
 * transform compiles the stylesheet either into a Templates object cached on the instance or into
 * a one-off Transformer. It then applies the error listener, parameters and output properties and
 * returns the output decoded as UTF-8. The cached template, the error listener and the parameter
 * map are instance state shared by every later call, so a result depends on earlier calls and on
 * setters used in between. The error, warning and fatal-error accessors read back from the
 * listener after a transform.
 */
package com.branevel.examine.domain.tools.xslt;

import com.branevel.examine.domain.i18n.I18nHelper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.xml.XMLConstants;
import javax.xml.transform.ErrorListener;
import javax.xml.transform.Templates;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class XslTransformer
{
    ErrorListener     errorListener;
    Map<String,String> parameters;
    Properties        outputProperties;

    /**
     * Created once per instance; each transform takes its Templates or Transformer from this
     * factory.
     */
    private TransformerFactory transformerFactory = newTransformerFactory();
    /**
     * Once set by a call with cacheXslt true, it stays in place and is used by every later call,
     * whatever stylesheet that call passes.
     */
    private Templates          cachedTemplate;

    public static final Logger log = LoggerFactory.getLogger( XslTransformer.class );

    /**
     * Each hardening step is tried on its own. If the implementation rejects secure processing or
     * the external-access attributes, only a warning is logged and the factory is still returned.
     */
    private static TransformerFactory newTransformerFactory ()
    {
        TransformerFactory factory = TransformerFactory.newInstance();
        try
        {
            factory.setFeature( XMLConstants.FEATURE_SECURE_PROCESSING, true );
        }
        catch ( TransformerConfigurationException e )
        {
            log.warn( "Secure processing is not supported by the transformer factory: {}", e.getMessage() );
        }
        try
        {
            factory.setAttribute( XMLConstants.ACCESS_EXTERNAL_DTD, "" );
            factory.setAttribute( XMLConstants.ACCESS_EXTERNAL_STYLESHEET, "" );
        }
        catch ( IllegalArgumentException e )
        {
            log.warn( "External access restrictions are not supported by the transformer factory: {}", e.getMessage() );
        }
        return factory;
    }

    /**
     * Transforms the given input xml using the given input xslt, and returns the transformation result as String.<br>
     * <br>
     * If cacheXslt is set, the xslt is compiled into a {@link Templates} instance that is kept and used for
     * creating the transformer, also on later calls.
     * 
     * @param inputXml
     * @param inputXslt
     * @param cacheXslt
     * @return result
     * @throws TransformerException
     */
    public String transform ( String inputXml, String inputXslt, boolean cacheXslt ) throws TransformerException
    {
        String result = inputXml;
        // If either input is null or empty, nothing is transformed: a warning is logged and
        // inputXml is returned unchanged.
        if ( !StringUtils.isEmpty( inputXml ) && !StringUtils.isEmpty( inputXslt ) )
        {
            // Example: a call with stylesheet A and cacheXslt true compiles A. A next call with
            // stylesheet B and cacheXslt false still transforms with A, because the cached
            // template is checked before inputXslt is used.
            if ( cacheXslt )
            {
                log.debug( I18nHelper.str( "caching.input.xsl.contents.creating.cached.templates.instance" ) );
                StreamSource xsltSrc = new StreamSource( new StringReader( inputXslt ) );
                cachedTemplate = transformerFactory.newTemplates( xsltSrc );
            }

            Transformer transformer;
            if ( cachedTemplate != null )
            {
                log.debug( I18nHelper.str( "creating.new.transformer.instance.from.cached.templates" ) );
                transformer = cachedTemplate.newTransformer();
            }
            else
            {
                log.debug( I18nHelper.str( "creating.new.transformer.instance.using.input.xslt.contents" ) );
                StreamSource xsltSrc = new StreamSource( new StringReader( inputXslt ) );
                transformer = transformerFactory.newTransformer( xsltSrc );
            }

            if ( transformer != null )
            {
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                StreamResult xResult = new StreamResult( baos );

                ByteArrayInputStream bais = new ByteArrayInputStream( inputXml.getBytes( Charset.forName( "UTF-8" ) ) );
                StreamSource xSrc = new StreamSource( bais );

                // A DefaultErrorListener is installed once and kept in the field, so the same
                // listener serves this transform and every later one; getErrors, getWarnings and
                // getFatalErrors read from it.
                if ( errorListener == null )
                {
                    log.trace( I18nHelper.str( "using.defaulterrorlistener.as.no.errorlistener.is.set" ) );
                    errorListener = new DefaultErrorListener();
                }
                transformer.setErrorListener( errorListener );

                // Every entry of the parameter map is passed on each call; entries added through
                // getParameters stay until they are removed from the map.
                if ( parameters != null && !parameters.isEmpty() )
                {
                    log.debug( I18nHelper.str( "setting.xslt.parameters" ) );

                    for ( String name : parameters.keySet() )
                    {
                        String val = parameters.get( name );
                        log.trace( I18nHelper.str( "name.t.t.value" ), name, val );
                        transformer.setParameter( name, val );
                    }
                }

                // Output properties are applied only when a non-empty set was given through
                // setOutputProperties.
                if ( outputProperties != null && !outputProperties.isEmpty() )
                {
                    log.debug( I18nHelper.str( "setting.output.properties.for.transformer" ) );
                    transformer.setOutputProperties( outputProperties );
                }

                log.debug( I18nHelper.str( "running.xsl.transform" ) );
                // A TransformerException thrown here goes to the caller, and result is never
                // assigned.
                transformer.transform( xSrc, xResult );

                try
                {
                    // If UTF-8 decoding is refused, the error is logged and result stays equal to
                    // inputXml.
                    result = baos.toString( "UTF-8" );
                    if ( log.isTraceEnabled() )
                    {
                        log.trace( I18nHelper.str( "transform.result" ), result );
                    }
                }
                catch ( UnsupportedEncodingException e )
                {
                    log.error(
                                I18nHelper.str( "could.not.get.transform.result.as.utf.8.encoded.string" ),
                                e.getMessage() );
                }
            }
        }
        else
        {
            log.warn(
                        I18nHelper
                                  .str( "cannot.perform.xsl.transformation.because.either.input.xml.xslt.contents.are.empty" ) );
        }
        return result;
    }

    /**
     * Creates the map on first use so callers can fill it directly; its values become XSLT
     * parameters in later transforms.
     */
    public Map<String,String> getParameters ()
    {
        if ( parameters == null )
        {
            parameters = new HashMap<String,String>();
        }

        return parameters;
    }

    /**
     * Returns null unless errorListener is a DefaultErrorListener, for example before the first
     * transform on a new instance.
     */
    public List<String> getErrors ()
    {
        List<String> errors = null;
        if ( errorListener instanceof DefaultErrorListener )
        {
            errors = ( (DefaultErrorListener) errorListener ).getErrors();
        }
        return errors;
    }

    /**
     * Follows the same null rule as getErrors and returns the listener's warnings.
     */
    public List<String> getWarnings ()
    {
        List<String> warnings = null;
        if ( errorListener instanceof DefaultErrorListener )
        {
            warnings = ( (DefaultErrorListener) errorListener ).getWarnings();
        }
        return warnings;
    }

    /**
     * Follows the same null rule as getErrors and returns the listener's fatal errors.
     */
    public List<String> getFatalErrors ()
    {
        List<String> errors = null;
        if ( errorListener instanceof DefaultErrorListener )
        {
            errors = ( (DefaultErrorListener) errorListener ).getFatalErrors();
        }
        return errors;
    }

    public Properties getOutputProperties ()
    {
        return outputProperties;
    }

    public void setOutputProperties ( Properties outputProperties )
    {
        this.outputProperties = outputProperties;
    }

   
}
