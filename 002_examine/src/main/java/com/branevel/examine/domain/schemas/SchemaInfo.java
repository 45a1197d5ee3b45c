/*
 * Persistent record of a schema a user stored: owner user name, name, target namespace and the
 * path of the schema file on disk. validate compiles that file into a new SchemaValidator on each
 * call, so the file must still exist at schemaFilePath when validating.
 */
package com.branevel.examine.domain.schemas;

import com.branevel.examine.domain.utils.xml.XmlUtils;

import java.io.File;
import java.io.StringReader;

import javax.persistence.Entity;
import javax.xml.transform.Source;
import javax.xml.transform.stream.StreamSource;

import org.apache.commons.lang.StringUtils;
import org.synyx.hades.domain.AbstractPersistable;

/**
 * The Long id comes from AbstractPersistable; SchemaInfoService checks getId() to tell a stored
 * record from a new one.
 */
@Entity
public class SchemaInfo extends AbstractPersistable<Long> {

    String userName;

    String name;

    String schemaFilePath;

    String namespace;

    public void validate(String xml) throws Exception {
        // A null or empty string both take the else branch, since isNotEmpty is null-safe.
        if (StringUtils.isNotEmpty(xml)) {
            // The text is passed as characters, so no charset encoding is applied.
            StreamSource source = new StreamSource(new StringReader(xml));
            SchemaValidator sv = getValidator();
            // Invalid XML surfaces as SchemaValidationException thrown by SchemaValidator, not as
            // a return value.
            sv.validate(source);
        } else {
            throw new IllegalArgumentException("Cannot perform schema validation because input XML is empty");
        }
    }

    private SchemaValidator getValidator() throws Exception {
        SchemaValidator validator = new SchemaValidator();
        // A missing file or a schema that fails to compile throws here, before any input is read.
        validator.setSchemas(new Source[] {XmlUtils.getSource(new File(schemaFilePath))});
        return validator;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSchemaFilePath() {
        return schemaFilePath;
    }

    public void setSchemaFilePath(String schemaFilePath) {
        this.schemaFilePath = schemaFilePath;
    }

    public String getNamespace() {
        return namespace;
    }

    public void setNamespace(String namespace) {
        this.namespace = namespace;
    }
}
