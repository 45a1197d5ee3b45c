/*
 * Loads an XML Schema file into an Apache XmlSchema object, passing an optional URIResolver for
 * its imports and includes. Any failure to open, read or parse the file is logged and gives a null
 * result rather than an exception.
 */
package com.branevel.examine.domain.schemas;

import com.branevel.examine.domain.i18n.I18nHelper;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

import org.apache.ws.commons.schema.XmlSchema;
import org.apache.ws.commons.schema.XmlSchemaCollection;
import org.apache.ws.commons.schema.XmlSchemaException;
import org.apache.ws.commons.schema.resolver.URIResolver;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FileSchemaLoader {

    public static final Logger log = LoggerFactory.getLogger(FileSchemaLoader.class);

    public XmlSchema load(File file, URIResolver uriResolver) {
        XmlSchema schema = null;

        // The try-with-resources closes the reader on every path, including when read throws.
        try (FileReader reader = new FileReader(file)) {
            XmlSchemaCollection schColl = new XmlSchemaCollection();
            // The absolute file path becomes the base URI passed to the resolver, which
            // SchemaUriResolver treats as a file that must exist.
            schColl.setBaseUri(file.getAbsolutePath());
            if (uriResolver != null) {
                schColl.setSchemaResolver(uriResolver);
            }
            schema = schColl.read(reader);
        }
        catch (FileNotFoundException e) {
            log.error(I18nHelper.str("schema.file.not.found"), e);
        }
        catch (XmlSchemaException e) {
            log.error(I18nHelper.str("error.loading.xml.schema"), e);
        }
        catch (IOException e) {
            log.error(I18nHelper.str("error.loading.xml.schema"), e);
        }

        // Null whenever any of the caught exceptions occurred.
        return schema;
    }
}
