package com.branevel.examine.domain.utils.xmlgen;

import com.branevel.examine.domain.i18n.I18nHelper;

import java.io.IOException;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import javax.xml.XMLConstants;
import javax.xml.namespace.QName;

import org.apache.commons.lang.StringUtils;
import org.apache.ws.commons.schema.XmlSchema;
import org.apache.ws.commons.schema.XmlSchemaAll;
import org.apache.ws.commons.schema.XmlSchemaAttribute;
import org.apache.ws.commons.schema.XmlSchemaAttributeGroup;
import org.apache.ws.commons.schema.XmlSchemaAttributeGroupRef;
import org.apache.ws.commons.schema.XmlSchemaChoice;
import org.apache.ws.commons.schema.XmlSchemaCollection;
import org.apache.ws.commons.schema.XmlSchemaComplexContentExtension;
import org.apache.ws.commons.schema.XmlSchemaComplexContentRestriction;
import org.apache.ws.commons.schema.XmlSchemaComplexType;
import org.apache.ws.commons.schema.XmlSchemaContent;
import org.apache.ws.commons.schema.XmlSchemaElement;
import org.apache.ws.commons.schema.XmlSchemaEnumerationFacet;
import org.apache.ws.commons.schema.XmlSchemaFacet;
import org.apache.ws.commons.schema.XmlSchemaGroup;
import org.apache.ws.commons.schema.XmlSchemaGroupRef;
import org.apache.ws.commons.schema.XmlSchemaLengthFacet;
import org.apache.ws.commons.schema.XmlSchemaMaxLengthFacet;
import org.apache.ws.commons.schema.XmlSchemaMinLengthFacet;
import org.apache.ws.commons.schema.XmlSchemaObject;
import org.apache.ws.commons.schema.XmlSchemaParticle;
import org.apache.ws.commons.schema.XmlSchemaSequence;
import org.apache.ws.commons.schema.XmlSchemaSimpleContentExtension;
import org.apache.ws.commons.schema.XmlSchemaSimpleContentRestriction;
import org.apache.ws.commons.schema.XmlSchemaSimpleType;
import org.apache.ws.commons.schema.XmlSchemaSimpleTypeContent;
import org.apache.ws.commons.schema.XmlSchemaSimpleTypeList;
import org.apache.ws.commons.schema.XmlSchemaSimpleTypeRestriction;
import org.apache.ws.commons.schema.XmlSchemaSimpleTypeUnion;
import org.apache.ws.commons.schema.XmlSchemaType;
import org.apache.ws.commons.schema.XmlSchemaUse;
import org.dom4j.Document;
import org.dom4j.DocumentFactory;
import org.dom4j.Element;
import org.dom4j.Namespace;
import org.dom4j.Node;
import org.dom4j.io.XMLWriter;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 
 * <p>Generates a sample instance of an element or type declared in an XML Schema collection:
 * elements with their complex or simple types, sequences, choices and alls, group and element
 * references, attributes and attribute groups, type extension and restriction, and simple values
 * taken from fixed or default values, the first enumeration or a sample of the built-in base type.
 * <p>What is generated is steered by the {@link XmlGenOptions}. A complex type recurring in
 * itself is expanded no deeper than the options allow.
 * <p>Namespace prefixes are those the schemas declare, else ns1, ns2...; an instance keeps them
 * across calls.
 * 
 */
public class SchemaTypeXmlGenerator {

	private static final Logger logger = LoggerFactory.getLogger(SchemaTypeXmlGenerator.class);

	private static final String XSD_NS = XMLConstants.W3C_XML_SCHEMA_NS_URI;

	/** guards the walks along base types and simple type derivations against faulty schemas */
	private static final int MAX_DERIVATION_DEPTH = 50;

	private final XmlSchemaCollection schemaCollection;
	private final XmlGenOptions options;
	private final DocumentFactory factory = DocumentFactory.getInstance();
	private final Random random = new Random();

	/** namespace URI to the namespace used for it */
	private final Map<String, Namespace> namespaces = new HashMap<String, Namespace>();
	private final Set<String> usedPrefixes = new HashSet<String>();

	/** the complex types being expanded, outermost first */
	private final List<XmlSchemaType> typeStack = new ArrayList<XmlSchemaType>();

	public SchemaTypeXmlGenerator(XmlSchemaCollection schemaCollection) {
		this(schemaCollection, null);
	}

	/**
	 * Null options stand for the default options.
	 */
	public SchemaTypeXmlGenerator(XmlSchemaCollection schemaCollection, XmlGenOptions options) {
		this.schemaCollection = schemaCollection;
		this.options = options != null ? options : new XmlGenOptions();
	}

	/**
	 * Returns a sample document for the global element, formatted with the options' output
	 * format, or an empty string when the name is null or no such element is declared.
	 */
	public String generateXml(QName elementName) {
		String xml = "";
		Element el = generateElement(elementName);
		if (el != null) {
			Document doc = factory.createDocument(el);
			StringWriter sw = new StringWriter();
			try {
				XMLWriter writer = new XMLWriter(sw, options.getOutputFormat());
				writer.write(doc);
				writer.flush();
			} catch (IOException e) {
				// a StringWriter does not fail
				throw new IllegalStateException(e);
			}
			xml = sw.toString();
		}
		return xml;
	}

	/**
	 * Returns a sample of the global element, not attached to any document, or null when the name
	 * is null or no such element is declared.
	 */
	public Element generateElement(QName elementName) {
		Element el = null;
		XmlSchemaElement decl = elementName != null ? schemaCollection.getElementByQName(elementName) : null;
		if (decl != null) {
			el = factory.createElement(toDom4jQName(decl.getQName()));
			fillElement(decl, el);
		} else {
			logger.warn(I18nHelper.str("no.schema.element.declared.with.name"), elementName);
		}
		return el;
	}

	/**
	 * Adds to the given element the attributes and content of a sample of the named type. An
	 * unknown type adds nothing.
	 */
	public void generateXmlForType(QName typeName, Element parent) {
		XmlSchemaType type = getType(typeName);
		if (type != null) {
			fillType(type, parent, null);
		} else {
			logger.warn(I18nHelper.str("no.schema.type.declared.with.name"), typeName);
		}
	}

	// ---------------------------------------------------------------- elements and types

	private void fillElement(XmlSchemaElement decl, Element el) {
		String value = decl.getFixedValue() != null ? decl.getFixedValue() : decl.getDefaultValue();
		XmlSchemaType type = getElementType(decl);
		if (type != null) {
			fillType(type, el, value);
		} else if (value != null) {
			el.setText(value);
		}
	}

	/**
	 * value, when not null, is the element's fixed or default value and replaces the sample
	 * text.
	 */
	private void fillType(XmlSchemaType type, Element el, String value) {
		if (type instanceof XmlSchemaComplexType && !isBuiltIn(type)) {
			XmlSchemaComplexType complexType = (XmlSchemaComplexType) type;
			typeStack.add(type);
			try {
				Map<QName, XmlSchemaAttribute> attrs = new LinkedHashMap<QName, XmlSchemaAttribute>();
				collectAttributes(complexType, attrs, 0);
				for (XmlSchemaAttribute attr : attrs.values()) {
					addAttribute(el, attr);
				}
				addContent(complexType, el, value, 0);
			} finally {
				typeStack.remove(typeStack.size() - 1);
			}
		} else if (type instanceof XmlSchemaSimpleType) {
			el.setText(value != null ? value : sampleValue(type, 0));
		} else if (value != null) {
			el.setText(value);
		}
	}

	/**
	 * Adds the particles of the type, those of its base types first. A type with simple content
	 * gets a sample text.
	 */
	private void addContent(XmlSchemaComplexType type, Element el, String value, int depth) {
		XmlSchemaContent content = type.getContentModel() != null ? type.getContentModel().getContent() : null;
		if (content == null) {
			addParticle(el, type.getParticle());
		} else if (content instanceof XmlSchemaSimpleContentExtension
				|| content instanceof XmlSchemaSimpleContentRestriction) {
			el.setText(value != null ? value : sampleValue(type, 0));
		} else if (content instanceof XmlSchemaComplexContentExtension) {
			XmlSchemaComplexContentExtension ext = (XmlSchemaComplexContentExtension) content;
			XmlSchemaType base = getType(ext.getBaseTypeName());
			if (base instanceof XmlSchemaComplexType && !isBuiltIn(base) && depth < MAX_DERIVATION_DEPTH) {
				addContent((XmlSchemaComplexType) base, el, value, depth + 1);
			}
			addParticle(el, ext.getParticle());
		} else if (content instanceof XmlSchemaComplexContentRestriction) {
			addParticle(el, ((XmlSchemaComplexContentRestriction) content).getParticle());
		}
	}

	// ---------------------------------------------------------------- particles

	private void addParticle(Element parent, XmlSchemaParticle particle) {
		if (particle == null) {
			return;
		}
		int count = getOccurrences(particle);
		if (particle instanceof XmlSchemaElement && isRecursionLimitReached((XmlSchemaElement) particle)) {
			count = 0;
		}
		if (count > 0 && options.isGenCommentsForParticles()) {
			addParticleComment(parent, particle);
		}
		for (int i = 0; i < count; i++) {
			if (particle instanceof XmlSchemaElement) {
				addElement(parent, (XmlSchemaElement) particle);
			} else if (particle instanceof XmlSchemaSequence) {
				for (Object item : ((XmlSchemaSequence) particle).getItems()) {
					addParticle(parent, asParticle(item));
				}
			} else if (particle instanceof XmlSchemaAll) {
				for (XmlSchemaElement item : ((XmlSchemaAll) particle).getItems()) {
					addParticle(parent, item);
				}
			} else if (particle instanceof XmlSchemaChoice) {
				addChoice(parent, (XmlSchemaChoice) particle);
			} else if (particle instanceof XmlSchemaGroupRef) {
				addParticle(parent, getGroupParticle((XmlSchemaGroupRef) particle));
			}
		}
	}

	/**
	 * Takes the first or a random alternative, as the options say. The others may be added as
	 * comments holding their sample XML.
	 */
	private void addChoice(Element parent, XmlSchemaChoice choice) {
		List<XmlSchemaParticle> alternatives = new ArrayList<XmlSchemaParticle>();
		for (XmlSchemaObject item : choice.getItems()) {
			XmlSchemaParticle p = asParticle(item);
			if (p != null) {
				alternatives.add(p);
			}
		}
		if (alternatives.isEmpty()) {
			return;
		}
		int chosen = 0;
		if (options.getChoiceOptions() == ChoiceOptions.RANDOM) {
			chosen = random.nextInt(alternatives.size());
		}
		for (int i = 0; i < alternatives.size(); i++) {
			if (i == chosen) {
				addParticle(parent, alternatives.get(i));
			} else if (options.isGenChoiceOptionsAsComments()) {
				Element holder = factory.createElement("holder");
				addParticle(holder, alternatives.get(i));
				StringBuilder sb = new StringBuilder();
				for (Iterator<?> it = holder.nodeIterator(); it.hasNext();) {
					sb.append(((Node) it.next()).asXML());
				}
				if (sb.length() > 0) {
					parent.addComment(commentText(sb.toString()));
				}
			}
		}
	}

	private void addElement(Element parent, XmlSchemaElement decl) {
		XmlSchemaElement target = resolve(decl);
		if (target == null) {
			logger.warn(I18nHelper.str("no.schema.element.declared.with.name"), decl.getRef().getTargetQName());
			return;
		}
		Element el = parent.addElement(toDom4jQName(decl.isRef() ? target.getQName() : decl.getWireName()));
		fillElement(target, el);
	}

	/**
	 * The declaration itself, or the global one it refers to; null when that is not found.
	 */
	private XmlSchemaElement resolve(XmlSchemaElement decl) {
		XmlSchemaElement target = decl;
		if (decl.isRef()) {
			target = decl.getRef().getTarget();
			if (target == null) {
				target = schemaCollection.getElementByQName(decl.getRef().getTargetQName());
			}
		}
		return target;
	}

	/**
	 * True when the element's complex type already recurs in itself as often as the options
	 * allow.
	 */
	private boolean isRecursionLimitReached(XmlSchemaElement decl) {
		XmlSchemaElement target = resolve(decl);
		XmlSchemaType type = target != null ? getElementType(target) : null;
		return type instanceof XmlSchemaComplexType && countOnStack(type) > options.getMaxRecursiveDepth();
	}

	/**
	 * Zero for optional particles the options leave out; for repeating ones as many as the
	 * options allow, but at least minOccurs.
	 */
	private int getOccurrences(XmlSchemaParticle particle) {
		long min = particle.getMinOccurs();
		long max = particle.getMaxOccurs();
		if (max <= 0 || (min == 0 && !options.isGenOptionalElements())) {
			return 0;
		}
		long count = 1;
		if (max > 1) {
			count = Math.min(max, Math.max(1, options.getMaxRepeatingElements()));
		}
		count = Math.max(count, min);
		return (int) Math.min(count, Integer.MAX_VALUE);
	}

	/**
	 * The comment names the compositor and the occurrence bounds in schema notation; it is added
	 * for choices and for particles whose bounds are not one to one.
	 */
	private void addParticleComment(Element parent, XmlSchemaParticle particle) {
		long min = particle.getMinOccurs();
		long max = particle.getMaxOccurs();
		boolean bounded = (min != 1 || max != 1);
		if (!bounded && !(particle instanceof XmlSchemaChoice)) {
			return;
		}
		StringBuilder sb = new StringBuilder();
		if (particle instanceof XmlSchemaSequence) {
			sb.append("xs:sequence ");
		} else if (particle instanceof XmlSchemaChoice) {
			sb.append("xs:choice ");
		} else if (particle instanceof XmlSchemaAll) {
			sb.append("xs:all ");
		}
		if (bounded) {
			sb.append("minOccurs=\"").append(min).append("\" maxOccurs=\"")
				.append(max == Long.MAX_VALUE ? "unbounded" : String.valueOf(max)).append("\" ");
		}
		parent.addComment(" " + sb);
	}

	private XmlSchemaParticle asParticle(Object item) {
		return item instanceof XmlSchemaParticle ? (XmlSchemaParticle) item : null;
	}

	private XmlSchemaParticle getGroupParticle(XmlSchemaGroupRef groupRef) {
		XmlSchemaParticle particle = groupRef.getParticle();
		if (particle == null && groupRef.getRefName() != null) {
			XmlSchemaGroup group = schemaCollection.getGroupByQName(groupRef.getRefName());
			if (group != null) {
				particle = group.getParticle();
			}
		}
		return particle;
	}

	// ---------------------------------------------------------------- attributes

	/**
	 * Collects the attributes of the type and its base types by name; a derived type's
	 * declaration replaces the base type's.
	 */
	private void collectAttributes(XmlSchemaComplexType type, Map<QName, XmlSchemaAttribute> attrs, int depth) {
		XmlSchemaContent content = type.getContentModel() != null ? type.getContentModel().getContent() : null;
		if (content == null) {
			collectAttributes(type.getAttributes(), attrs, 0);
			return;
		}
		QName baseName = null;
		List<?> own = null;
		if (content instanceof XmlSchemaComplexContentExtension) {
			baseName = ((XmlSchemaComplexContentExtension) content).getBaseTypeName();
			own = ((XmlSchemaComplexContentExtension) content).getAttributes();
		} else if (content instanceof XmlSchemaComplexContentRestriction) {
			baseName = ((XmlSchemaComplexContentRestriction) content).getBaseTypeName();
			own = ((XmlSchemaComplexContentRestriction) content).getAttributes();
		} else if (content instanceof XmlSchemaSimpleContentExtension) {
			baseName = ((XmlSchemaSimpleContentExtension) content).getBaseTypeName();
			own = ((XmlSchemaSimpleContentExtension) content).getAttributes();
		} else if (content instanceof XmlSchemaSimpleContentRestriction) {
			baseName = ((XmlSchemaSimpleContentRestriction) content).getBaseTypeName();
			own = ((XmlSchemaSimpleContentRestriction) content).getAttributes();
		}
		XmlSchemaType base = getType(baseName);
		if (base instanceof XmlSchemaComplexType && !isBuiltIn(base) && depth < MAX_DERIVATION_DEPTH) {
			collectAttributes((XmlSchemaComplexType) base, attrs, depth + 1);
		}
		collectAttributes(own, attrs, 0);
	}

	private void collectAttributes(List<?> items, Map<QName, XmlSchemaAttribute> attrs, int depth) {
		if (items == null) {
			return;
		}
		for (Object item : items) {
			if (item instanceof XmlSchemaAttribute) {
				XmlSchemaAttribute attr = (XmlSchemaAttribute) item;
				QName name = attr.isRef() ? attr.getRef().getTargetQName() : attr.getWireName();
				if (name != null) {
					attrs.put(name, attr);
				}
			} else if (item instanceof XmlSchemaAttributeGroupRef && depth < MAX_DERIVATION_DEPTH) {
				XmlSchemaAttributeGroupRef groupRef = (XmlSchemaAttributeGroupRef) item;
				XmlSchemaAttributeGroup group = groupRef.getRef().getTarget();
				if (group == null) {
					group = schemaCollection.getAttributeGroupByQName(groupRef.getRef().getTargetQName());
				}
				if (group != null) {
					collectAttributes(group.getAttributes(), attrs, depth + 1);
				}
			}
		}
	}

	private void addAttribute(Element el, XmlSchemaAttribute attr) {
		XmlSchemaUse use = attr.getUse();
		if (use == XmlSchemaUse.PROHIBITED || (use != XmlSchemaUse.REQUIRED && !options.isGenOptionalAttributes())) {
			return;
		}
		XmlSchemaAttribute target = attr;
		QName name = attr.getWireName();
		if (attr.isRef()) {
			name = attr.getRef().getTargetQName();
			target = attr.getRef().getTarget();
			if (target == null) {
				target = schemaCollection.getAttributeByQName(name);
			}
		}
		String value = attr.getFixedValue() != null ? attr.getFixedValue() : attr.getDefaultValue();
		if (value == null && target != null) {
			value = target.getFixedValue() != null ? target.getFixedValue() : target.getDefaultValue();
			if (value == null) {
				XmlSchemaType type = target.getSchemaType();
				if (type == null) {
					type = getType(target.getSchemaTypeName());
				}
				value = sampleValue(type, 0);
			}
		}
		el.addAttribute(toDom4jQName(name), value != null ? value : "");
	}

	// ---------------------------------------------------------------- simple values

	/**
	 * A sample text for a simple type, or for a complex type with simple content: the first
	 * enumeration value, else a sample of the built-in type it derives from, fitted to its length
	 * facets.
	 */
	private String sampleValue(XmlSchemaType type, int depth) {
		if (type == null || depth > MAX_DERIVATION_DEPTH) {
			return "";
		}
		if (isBuiltIn(type)) {
			return builtInSample(type.getQName().getLocalPart());
		}
		List<XmlSchemaFacet> facets = null;
		XmlSchemaType base = null;
		if (type instanceof XmlSchemaSimpleType) {
			XmlSchemaSimpleTypeContent content = ((XmlSchemaSimpleType) type).getContent();
			if (content instanceof XmlSchemaSimpleTypeRestriction) {
				XmlSchemaSimpleTypeRestriction restriction = (XmlSchemaSimpleTypeRestriction) content;
				facets = restriction.getFacets();
				base = restriction.getBaseType() != null ? restriction.getBaseType() : getType(restriction.getBaseTypeName());
			} else if (content instanceof XmlSchemaSimpleTypeList) {
				XmlSchemaSimpleTypeList list = (XmlSchemaSimpleTypeList) content;
				base = list.getItemType() != null ? list.getItemType() : getType(list.getItemTypeName());
			} else if (content instanceof XmlSchemaSimpleTypeUnion) {
				XmlSchemaSimpleTypeUnion union = (XmlSchemaSimpleTypeUnion) content;
				if (union.getBaseTypes() != null && !union.getBaseTypes().isEmpty()) {
					base = union.getBaseTypes().get(0);
				} else if (union.getMemberTypesQNames() != null && union.getMemberTypesQNames().length > 0) {
					base = getType(union.getMemberTypesQNames()[0]);
				}
			}
		} else if (type instanceof XmlSchemaComplexType && ((XmlSchemaComplexType) type).getContentModel() != null) {
			XmlSchemaContent content = ((XmlSchemaComplexType) type).getContentModel().getContent();
			if (content instanceof XmlSchemaSimpleContentExtension) {
				base = getType(((XmlSchemaSimpleContentExtension) content).getBaseTypeName());
			} else if (content instanceof XmlSchemaSimpleContentRestriction) {
				XmlSchemaSimpleContentRestriction restriction = (XmlSchemaSimpleContentRestriction) content;
				facets = restriction.getFacets();
				base = restriction.getBaseType() != null ? restriction.getBaseType() : getType(restriction.getBaseTypeName());
			}
		}
		if (facets != null) {
			for (XmlSchemaFacet facet : facets) {
				if (facet instanceof XmlSchemaEnumerationFacet && facet.getValue() != null) {
					return facet.getValue().toString();
				}
			}
		}
		return fitLength(sampleValue(base, depth + 1), facets);
	}

	private String fitLength(String value, List<XmlSchemaFacet> facets) {
		if (facets == null) {
			return value;
		}
		int min = -1;
		int max = -1;
		for (XmlSchemaFacet facet : facets) {
			int n = facet.getValue() != null ? toInt(facet.getValue().toString()) : -1;
			if (facet instanceof XmlSchemaLengthFacet) {
				min = n;
				max = n;
			} else if (facet instanceof XmlSchemaMinLengthFacet) {
				min = n;
			} else if (facet instanceof XmlSchemaMaxLengthFacet) {
				max = n;
			}
		}
		String fitted = value;
		if (min > fitted.length()) {
			fitted = StringUtils.rightPad(fitted, min, 'x');
		}
		if (max >= 0 && fitted.length() > max) {
			fitted = fitted.substring(0, max);
		}
		return fitted;
	}

	private int toInt(String s) {
		try {
			return Integer.parseInt(s.trim());
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	private static final Map<String, String> BUILT_IN_SAMPLES;
	static {
		Map<String, String> m = new HashMap<String, String>();
		m.put("boolean", "true");
		for (String t : new String[] { "decimal", "integer", "long", "int", "short", "byte", "positiveInteger",
				"nonNegativeInteger", "unsignedLong", "unsignedInt", "unsignedShort", "unsignedByte" }) {
			m.put(t, "1");
		}
		m.put("negativeInteger", "-1");
		m.put("nonPositiveInteger", "0");
		m.put("float", "1.0");
		m.put("double", "1.0");
		m.put("dateTime", "2001-01-01T00:00:00");
		m.put("date", "2001-01-01");
		m.put("time", "00:00:00");
		m.put("duration", "P1D");
		m.put("gYear", "2001");
		m.put("gYearMonth", "2001-01");
		m.put("gMonth", "--01");
		m.put("gMonthDay", "--01-01");
		m.put("gDay", "---01");
		m.put("base64Binary", "AA==");
		m.put("hexBinary", "00");
		m.put("anyURI", "http://example.com");
		m.put("language", "en");
		m.put("anyType", "");
		BUILT_IN_SAMPLES = Collections.unmodifiableMap(m);
	}

	/**
	 * Any other built-in type, string-like, gets its own name as the sample.
	 */
	private String builtInSample(String localName) {
		String sample = BUILT_IN_SAMPLES.get(localName);
		return sample != null ? sample : localName;
	}

	// ---------------------------------------------------------------- helpers

	private boolean isBuiltIn(XmlSchemaType type) {
		return type.getQName() != null && XSD_NS.equals(type.getQName().getNamespaceURI());
	}

	private XmlSchemaType getType(QName typeName) {
		return typeName != null ? schemaCollection.getTypeByQName(typeName) : null;
	}

	private XmlSchemaType getElementType(XmlSchemaElement decl) {
		XmlSchemaType type = decl.getSchemaType();
		if (type == null) {
			type = getType(decl.getSchemaTypeName());
		}
		return type;
	}

	private int countOnStack(XmlSchemaType type) {
		int count = 0;
		for (XmlSchemaType t : typeStack) {
			if (t == type) {
				count++;
			}
		}
		return count;
	}

	/**
	 * XML comments may not hold "--".
	 */
	private String commentText(String text) {
		String t = text;
		while (t.contains("--")) {
			t = t.replace("--", "- -");
		}
		if (t.endsWith("-")) {
			t = t + " ";
		}
		return " " + t + " ";
	}

	private org.dom4j.QName toDom4jQName(QName name) {
		return factory.createQName(name.getLocalPart(), getNamespace(name.getNamespaceURI()));
	}

	private Namespace getNamespace(String uri) {
		if (StringUtils.isEmpty(uri)) {
			return Namespace.NO_NAMESPACE;
		}
		if (XMLConstants.XML_NS_URI.equals(uri)) {
			return Namespace.XML_NAMESPACE;
		}
		Namespace ns = namespaces.get(uri);
		if (ns == null) {
			String prefix = getSchemaPrefix(uri);
			int i = namespaces.size() + 1;
			while (StringUtils.isEmpty(prefix) || usedPrefixes.contains(prefix) || prefix.toLowerCase().startsWith("xml")) {
				prefix = "ns" + i++;
			}
			ns = Namespace.get(prefix, uri);
			namespaces.put(uri, ns);
			usedPrefixes.add(prefix);
		}
		return ns;
	}

	/**
	 * The prefix the schema of that target namespace binds to it, or null.
	 */
	private String getSchemaPrefix(String uri) {
		for (XmlSchema schema : schemaCollection.getXmlSchemas()) {
			if (uri.equals(schema.getTargetNamespace()) && schema.getNamespaceContext() != null) {
				return schema.getNamespaceContext().getPrefix(uri);
			}
		}
		return null;
	}
}
