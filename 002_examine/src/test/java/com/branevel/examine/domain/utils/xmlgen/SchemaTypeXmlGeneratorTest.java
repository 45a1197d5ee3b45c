/*
 * Checks that SchemaTypeXmlGenerator builds a sample instance of a root element whose schema spans
 * three files: main.xsd imports a second namespace from o.xsd and includes the type It from i.xsd.
 * The test writes the schemas into a temp directory and loads them as one collection through
 * SchemaUtil. It generates with optional elements off and repeats capped at 2, validates the
 * result with SchemaInfo, then generates again from the same collection with optional elements on.
 */
package com.branevel.examine.domain.utils.xmlgen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.branevel.examine.domain.schemas.SchemaInfo;

import java.io.File;
import java.nio.file.Files;

import javax.xml.namespace.QName;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.ws.commons.schema.XmlSchemaCollection;
import org.junit.Test;

/**
 * A sample instance of a root element of a schema that imports and includes others, as
 * the XSD-to-XML tool makes it; the instance is valid against the schema.
 */
public class SchemaTypeXmlGeneratorTest {

    @Test
    public void generatesValidInstanceWithOptions() throws Exception {
        // A fresh directory for each run; the relative schemaLocation values in main.xsd resolve
        // against it, and the finally block deletes it whatever the outcome.
        File dir = Files.createTempDirectory("xmlgen").toFile();
        try {
            File main = new File(dir, "main.xsd");
            FileUtils.writeStringToFile(main, "<xs:schema xmlns:xs='http://www.w3.org/2001/XMLSchema'"
                    + " targetNamespace='urn:m' xmlns='urn:m' xmlns:o='urn:o' elementFormDefault='qualified'>"
                    + "<xs:import namespace='urn:o' schemaLocation='o.xsd'/><xs:include schemaLocation='i.xsd'/>"
                    + "<xs:element name='order'><xs:complexType><xs:sequence><xs:element name='id' type='xs:int'/>"
                    + "<xs:element ref='o:note' minOccurs='0'/><xs:element name='item' type='It' maxOccurs='5'/>"
                    + "</xs:sequence></xs:complexType></xs:element></xs:schema>");
            FileUtils.writeStringToFile(new File(dir, "o.xsd"), "<xs:schema xmlns:xs='http://www.w3.org/2001/XMLSchema'"
                    + " targetNamespace='urn:o'><xs:element name='note' type='xs:string'/></xs:schema>");
            FileUtils.writeStringToFile(new File(dir, "i.xsd"), "<xs:schema xmlns:xs='http://www.w3.org/2001/XMLSchema'"
                    + " targetNamespace='urn:m' elementFormDefault='qualified'><xs:complexType name='It'><xs:sequence>"
                    + "<xs:element name='qty' type='xs:positiveInteger'/></xs:sequence></xs:complexType></xs:schema>");

            XmlSchemaCollection schemas = SchemaUtil.getSchemaCollection(main.getPath(), null);
            XmlGenOptions options = new XmlGenOptions();
            options.setGenOptionalElements(false);
            options.setMaxRepeatingElements(2);
            String xml = new SchemaTypeXmlGenerator(schemas, options).generateXml(new QName("urn:m", "order"));

            // note is referenced with minOccurs='0', so it must be left out while optional
            // elements are off.
            assertFalse(xml, xml.contains("note"));
            // ":qty>" matches both the opening and the closing tag of each prefixed qty, so two
            // item elements give four matches and 4 / 2 = 2: maxOccurs of 5 is capped at the
            // option's 2.
            assertEquals(xml, 2, StringUtils.countMatches(xml, ":qty>") / 2);
            SchemaInfo info = new SchemaInfo();
            info.setSchemaFilePath(main.getPath());
            info.validate(xml);

            // The options object is changed in place; a new generator over the same collection
            // picks up the change, and the optional note now appears.
            options.setGenOptionalElements(true);
            assertTrue(new SchemaTypeXmlGenerator(schemas, options).generateXml(new QName("urn:m", "order")).contains("note"));
        } finally {
            FileUtils.deleteQuietly(dir);
        }
    }
}
