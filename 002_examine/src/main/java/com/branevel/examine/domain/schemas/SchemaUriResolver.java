package com.branevel.examine.domain.schemas;

import com.branevel.examine.domain.i18n.I18nHelper;

import java.io.File;
import java.net.URI;
import java.text.MessageFormat;

import org.apache.ws.commons.schema.resolver.URIResolver;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xml.sax.InputSource;

/**
 * Resolves the schemaLocation of imports and includes. With a base URI the
 * location is resolved as a file against the base file, which must exist;
 * without one the location is used as is.
 */
public class SchemaUriResolver implements URIResolver {

    public static final Logger log = LoggerFactory.getLogger(SchemaUriResolver.class);

    /**
     * When baseUri is set, location must be non-null, and a base file that does not exist throws
     * RuntimeException. Without a base, location is used as the system id unchanged.
     */
    public InputSource resolveEntity(String namespace, String location,
            String baseUri) {

        InputSource source = null;

        if (baseUri != null) {
            File baseFile = new File(baseUri);

            if (!baseFile.exists()) {
                throw new RuntimeException(MessageFormat.format(I18nHelper.str("base.uri.0.is.not.a.valid.location"), baseUri));
            }

            // work around with spaces in uri
            location = location.replace(" ", "%20");

            // resolve the location's file URI against the base file's URI
            URI baseFileUri = baseFile.toURI();
            // The encoded location is resolved as a URI reference, so relative paths are taken
            // from the base file's directory.
            URI resolvedUri = baseFileUri.resolve(location);
            log.trace(I18nHelper.str("resolved.schema.location.to.uri"), location, resolvedUri.toString());
            // Only a system id is set, so the parser opens the URI itself.
            source = new InputSource(resolvedUri.toString());
        }
        else {
            source = new InputSource(location);
        }

        return source;
    }
}
