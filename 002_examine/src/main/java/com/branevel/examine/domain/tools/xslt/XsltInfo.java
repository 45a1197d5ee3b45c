/*
 * A JPA entity that ties a user name to an XSLT file on disk, together with a map of stylesheet
 * parameters stored as NAME/VALUE rows in the XSLT_PARAMS table. The entity does not hold the
 * stylesheet text. getXsltContents reads it from xsltFilePath on each call, and getName derives a
 * display name from that path.
 */
package com.branevel.examine.domain.tools.xslt;

import com.branevel.examine.domain.i18n.I18nHelper;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.persistence.Column;
import javax.persistence.ElementCollection;
import javax.persistence.FetchType;
import javax.persistence.Entity;
import javax.persistence.JoinTable;
import javax.persistence.MapKeyColumn;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.synyx.hades.domain.AbstractPersistable;

@Entity
public class XsltInfo extends AbstractPersistable<Long>
{
    String                  userName;
    String                  xsltFilePath;

    /**
     * Fetched eagerly, so the parameters are loaded together with the entity.
     */
    @ElementCollection(fetch = FetchType.EAGER)
    @MapKeyColumn(name = "NAME")
    @Column(name = "VALUE")
    @JoinTable(name = "XSLT_PARAMS")
    Map<String,String>        parameters;

    public static final Logger log = LoggerFactory.getLogger( XsltInfo.class );

    /**
     * Returns null when the path is empty, when the file does not exist or when reading fails. The
     * file is read with the platform default charset.
     */
    public String getXsltContents ()
    {
        String xslContents = null;
        if ( StringUtils.isNotEmpty( xsltFilePath ) )
        {
            File xslFile = new File( xsltFilePath );
            if ( xslFile.exists() )
            {
                try
                {
                    xslContents = FileUtils.readFileToString( xslFile );
                }
                catch ( IOException e )
                {
                    log.error( I18nHelper.str( "error.reading.xslt.file" ), xsltFilePath, e.getMessage() );
                }
            }
        }
        return xslContents;
    }

    public String getUserName ()
    {
        return userName;
    }

    public void setUserName ( String userName )
    {
        this.userName = userName;
    }

    public String getXsltFilePath ()
    {
        return xsltFilePath;
    }

    public void setXsltFilePath ( String xsltFilePath )
    {
        this.xsltFilePath = xsltFilePath;
    }

    /**
     * Creates the map on first use so callers can add parameters directly.
     */
    public Map<String,String> getParameters ()
    {
        if ( parameters == null )
            parameters = new HashMap<String,String>();

        return parameters;
    }

    /**
     * Gives only the last path segment, for example report.xsl for /data/xsl/report.xsl; returns
     * null when no path is set.
     */
    public String getName ()
    {
        return xsltFilePath != null ? FilenameUtils.getName( xsltFilePath ) : null;
    }

}
