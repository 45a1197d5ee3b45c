/*
 * Static helpers read XML Schema documents with dom4j: whether the root is xs:schema, the root's
 * targetNamespace, and the xs:import and xs:include children turned into Reference objects. Both
 * stream-reading methods parse through newReader, which switches off external general and
 * parameter entities first. The instance method validate checks XML text against a schema file
 * through a new SchemaValidator, the same way SchemaInfo.validate does.
 */
package com.branevel.examine.domain.schemas;

import com.branevel.examine.domain.i18n.I18nHelper;
import com.branevel.examine.domain.utils.CastUtils;
import com.branevel.examine.domain.utils.xml.XmlUtils;

import java.io.File;
import java.io.InputStream;
import java.io.StringReader;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.xml.XMLConstants;
import javax.xml.transform.Source;
import javax.xml.transform.stream.StreamSource;

import org.apache.commons.lang.StringUtils;
import org.dom4j.Attribute;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.Namespace;
import org.dom4j.QName;
import org.dom4j.io.SAXReader;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xml.sax.SAXException;

public class SchemaUtil {

    public static final Logger log = LoggerFactory.getLogger(SchemaUtil.class);

    /**
     * Each QName matches on local name plus the XML Schema namespace URI, so an element with the
     * same local name in another namespace, or in none, does not match whatever its prefix.
     */
    public static final QName SCHEMA_QNAME = new QName("schema", Namespace.get(XMLConstants.W3C_XML_SCHEMA_NS_URI));
    public static final QName INCLUDE_QNAME = new QName("include", Namespace.get(XMLConstants.W3C_XML_SCHEMA_NS_URI));
    public static final QName IMPORT_QNAME = new QName("import", Namespace.get(XMLConstants.W3C_XML_SCHEMA_NS_URI));

    public void validate(String xml, String schemaFilePath) throws Exception {
        // Null and empty XML both throw IllegalArgumentException before the schema file is
        // touched.
        if (StringUtils.isNotEmpty(xml)) {
            StreamSource source = new StreamSource(new StringReader(xml));
            SchemaValidator sv = getValidator(schemaFilePath);
            sv.validate(source);
        } else {
            throw new IllegalArgumentException("Cannot perform schema validation because input XML is empty");
        }
    }

    private SchemaValidator getValidator(String schemaFilePath) throws Exception {
        SchemaValidator validator = new SchemaValidator();
        // The schema file is compiled anew for each validation; compile errors propagate as
        // exceptions.
        validator.setSchemas(new Source[] {XmlUtils.getSource(new File(schemaFilePath))});
        return validator;
    }

    /**
     * Creates a reader that does not resolve external entities.
     */
    private static SAXReader newReader() {
        // If the parser rejects either feature, the error is only logged at debug and the reader
        // is returned with that feature at its default.
        SAXReader reader = new SAXReader();
        try {
            reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
            reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        }
        catch (SAXException e) {
            log.debug(e.getMessage());
        }
        return reader;
    }

    public static String getTargetNamespace(InputStream stream) {
        // Stays empty when parsing fails or the root has no targetNamespace attribute, so callers
        // cannot tell those cases apart from the result.
        String tns = StringUtils.EMPTY;
        try {
            Document doc = newReader().read(stream);
            if (doc != null) {
                Element rootEl = doc.getRootElement();
                // The attribute is read from whatever the root element is; it is not checked to be
                // xs:schema first.
                Attribute tnsAttr = rootEl.attribute("targetNamespace");
                if (tnsAttr != null) {
                    tns = tnsAttr.getValue();
                }
            }
        }
        catch (DocumentException e) {
            // Only the message is logged and the empty default is returned; the stream is not
            // closed here.
            log.warn(I18nHelper.str("error.parsing.input.stream.as.xml.document"), e.getMessage());
        }

        return tns;
    }

    /**
     * Returns true if the root element of the XML source is an XML Schema schema element.
     */
    public static boolean isValidSchema(InputStream stream) throws DocumentException {
        boolean isValidSchema = false;

        // Unlike getTargetNamespace, a parse failure propagates here as DocumentException.
        Document doc = newReader().read(stream);

        if (doc != null) {
            Element rootEl = doc.getRootElement();
            // Example: a root xsd:schema with xsd bound to the XML Schema namespace gives true; a
            // root schema with no namespace gives false.
            isValidSchema = rootEl.getQName().equals(SCHEMA_QNAME);
        }

        return isValidSchema;
    }

    public static Collection<Reference> getReferences(Element schemaEl) {
        Collection<Reference> imports = getImports(schemaEl);
        Collection<Reference> includes = getIncludes(schemaEl);
        // Reference does not override equals or hashCode, so this set compares by identity and
        // keeps two references with the same location and namespace; iteration order is not
        // defined.
        Set<Reference> refs = new HashSet<Reference>();
        refs.addAll(imports);
        refs.addAll(includes);
        return refs;
    }

    /**
     * Finds the import references within the given element.
     *
     * @return Never null. <code>Collection</code> of {@link Reference} objects
     */
    public static Collection<Reference> getImports(Element schemaEl) {
        Set<Reference> imports = new HashSet<Reference>();

        if (schemaEl != null) {
            // Only direct children of schemaEl are matched; imports nested deeper are not found.
            List<Element> importEls = CastUtils.cast(schemaEl.elements(IMPORT_QNAME));
            if (importEls != null && !importEls.isEmpty()) {
                for (Element importEl : importEls) {
                    // Null when the attribute is absent and an empty string when present but
                    // empty, matching what Reference.getLocation documents.
                    String loc = importEl.attributeValue("schemaLocation");
                    String ns = importEl.attributeValue("namespace");

                    // A missing location changes only the log message; the reference is still
                    // added.
                    if (StringUtils.isNotEmpty(loc)) {
                        log.debug(I18nHelper.str("adding.import.with.ns.and.schemalocation"), ns, loc);
                    } else {
                        log.debug(I18nHelper.str("import.with.ns.has.no.schemalocation.value"), ns);
                    }

                    Reference ref = new Reference(loc, ns, ReferenceType.IMPORT);
                    imports.add(ref);
                }
            }
        }

        return imports;
    }

    public static Collection<Reference> getIncludes(Element schemaEl) {
        Set<Reference> includes = new HashSet<Reference>();

        if (schemaEl != null) {
            List<Element> includeEls = CastUtils.cast(schemaEl.elements(INCLUDE_QNAME));
            if (includeEls != null && !includeEls.isEmpty()) {
                for (Element includeEl : includeEls) {
                    String loc = includeEl.attributeValue("schemaLocation");
                    // The namespace stored is schemaEl's targetNamespace attribute value,
                    // since included schemas share the including schema's target namespace.
                    String ns = schemaEl.attributeValue("targetNamespace");

                    if (StringUtils.isNotEmpty(loc)) {
                        log.debug(I18nHelper.str("adding.include.with.ns.and.schemalocation"), ns, loc);
                    } else {
                        log.debug(I18nHelper.str("include.with.ns.has.no.schemalocation.value"), ns);
                    }

                    Reference ref = new Reference(loc, ns, ReferenceType.INCLUDE);
                    includes.add(ref);
                }
            }
        }

        // Empty, never null, when schemaEl is null or has no includes.
        return includes;
    }
}
