/*
 * A named, per-user set of XML schemas, stored as a JPA entity, that can validate an XML string
 * against those schemas. validate builds a new SchemaValidator on every call from the current
 * schema set, turning each SchemaInfo's file path into a Source. Schemas whose file cannot be
 * turned into a Source are skipped with a warning, so validation runs against the rest.
 */
package com.branevel.examine.domain.tools.validation;

import com.branevel.examine.domain.i18n.I18nHelper;
import com.branevel.examine.domain.schemas.SchemaInfo;
import com.branevel.examine.domain.schemas.SchemaValidator;
import com.branevel.examine.domain.utils.xml.XmlUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.ManyToMany;
import javax.xml.transform.Source;
import javax.xml.transform.stream.StreamSource;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.synyx.hades.domain.AbstractPersistable;

@Entity
public class ValidationScenario extends AbstractPersistable<Long>
{
    String                  userName;
    String                  name;

    /**
     * Eager fetching loads the schemas together with the scenario, so validate can reach them
     * without another database access.
     */
    @ManyToMany(fetch = FetchType.EAGER)
    Set<SchemaInfo>         schemas;

    public static final Logger log = LoggerFactory.getLogger(ValidationScenario.class);

    /**
     * No-arg constructor
     */
    protected ValidationScenario () {};

    /**
     * Leaves userName and schemas unset; through getSchemas the schemas show up as an empty set.
     */
    public ValidationScenario ( String name )
    {
        this.name = name;
    }

    /**
     * Validate the given xml, throw exception if a validation error is encountered.
     * 
     * @param xml
     * @throws Exception
     */
    public void validate ( String xml ) throws Exception
    {
        // Both null and empty input lead to the IllegalArgumentException. Validation failures come
        // out as whatever SchemaValidator.validate throws.
        if (StringUtils.isNotEmpty(xml))
        {
            StreamSource source = new StreamSource(new StringReader(xml));
            SchemaValidator sv = getValidator();
            sv.validate(source);
        }
        else
        {
            throw new IllegalArgumentException("Cannot perform schema validation because input XML is empty");
        }
    }

    private SchemaValidator getValidator () throws Exception
    {
        SchemaValidator validator = new SchemaValidator();
        validator.setSchemas(getSchemaFilesAsSources());
        return validator;
    }

    private Source[] getSchemaFilesAsSources () throws FileNotFoundException
    {
        List<Source> sources = new ArrayList<Source>();
        // With no schemas, the validator is given an empty array.
        if ( schemas != null && !schemas.isEmpty() )
        {
            for ( SchemaInfo info : schemas )
            {
                Source src = XmlUtils.getSource( new File( info.getSchemaFilePath() ) );
                // A null Source for a schema is logged and left out, so validation is not aborted.
                if ( src != null )
                {
                    sources.add( src );
                }
                else
                {
                    log.warn(I18nHelper.str("could.not.get.schemainfo"), info.getName());
                }
            }
        }

        return sources.toArray( new Source[ sources.size() ] );
    }

    public String getUserName ()
    {
        return userName;
    }

    public void setUserName ( String userName )
    {
        this.userName = userName;
    }

    public String getName ()
    {
        return name;
    }

    public void setName ( String name )
    {
        this.name = name;
    }

    /**
     * Creates the set on first access so callers can add SchemaInfo entries to it directly; those
     * changes go into the mapped field.
     */
    public Set<SchemaInfo> getSchemas ()
    {
        if ( this.schemas == null )
            this.schemas = new HashSet<SchemaInfo>();

        return schemas;
    }
}
