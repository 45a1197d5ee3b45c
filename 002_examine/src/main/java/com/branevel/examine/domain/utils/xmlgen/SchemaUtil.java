package com.branevel.examine.domain.utils.xmlgen;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Collection;

import javax.xml.namespace.QName;

import org.apache.commons.io.IOUtils;
import org.apache.ws.commons.schema.XmlSchema;
import org.apache.ws.commons.schema.XmlSchemaCollection;
import org.apache.ws.commons.schema.resolver.URIResolver;
import org.xml.sax.InputSource;

/**
 * 
 * <p>Static helpers for loading a schema file into an XML Schema collection and reading its
 * declarations.
 * 
 */
public class SchemaUtil {

	/**
	 * Reads the schema file, with the schemas it imports and includes, into a new collection.
	 * Relative schema locations are resolved against the file. A null resolver leaves the
	 * collection's default resolver in place.
	 * 
	 * @throws FileNotFoundException if the file does not exist
	 */
	public static XmlSchemaCollection getSchemaCollection(String schemaFilePath, URIResolver uriResolver)
		throws FileNotFoundException {
		File file = new File(schemaFilePath);
		FileInputStream fis = new FileInputStream(file);
		try {
			XmlSchemaCollection schemaCollection = new XmlSchemaCollection();
			schemaCollection.setBaseUri(file.getAbsolutePath());
			if (uriResolver != null) {
				schemaCollection.setSchemaResolver(uriResolver);
			}
			InputSource source = new InputSource(fis);
			source.setSystemId(file.toURI().toString());
			schemaCollection.read(source);
			return schemaCollection;
		} finally {
			IOUtils.closeQuietly(fis);
		}
	}

	/**
	 * The names of the global elements the schema declares.
	 */
	public static Collection<QName> getElements(XmlSchema schema) {
		return new ArrayList<QName>(schema.getElements().keySet());
	}
}
