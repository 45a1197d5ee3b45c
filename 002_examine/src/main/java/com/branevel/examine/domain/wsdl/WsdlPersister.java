package com.branevel.examine.domain.wsdl;

import com.branevel.examine.config.ConfigUtil;
import com.branevel.examine.domain.i18n.I18nHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.MessageFormat;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.wsdl.Definition;
import javax.wsdl.Import;
import javax.wsdl.Types;
import javax.wsdl.extensions.ExtensionRegistry;
import javax.wsdl.extensions.ExtensionSerializer;
import javax.wsdl.extensions.schema.Schema;
import javax.wsdl.extensions.schema.SchemaImport;
import javax.wsdl.extensions.schema.SchemaReference;
import javax.wsdl.xml.WSDLWriter;
import javax.xml.namespace.QName;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.cxf.common.WSDLConstants;
import org.apache.cxf.helpers.CastUtils;
import org.apache.cxf.wsdl.WSDLManager;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Class used to help persist a Definition to disk.
 */
@Component
public class WsdlPersister {

	private static final Logger logger = LoggerFactory.getLogger(WsdlPersister.class);
	private File wsdlDir;
	WSDLManager wsdlmgr;

	/**
	 * Other classes cannot call new here; Spring creates the instance. As a default-scope bean,
	 * one instance and its wsdlDir field are shared by all callers.
	 */
	private WsdlPersister() {
	}

	/**
	 * Save WSDL to particular directory and filename based on their qname.
	 * @param defn the WSDL definition to persist
	 * @param wsdlDir the target directory
	 * @return the file where the WSDL was stored
	 */
	public File storeWsdl(Definition defn, File wsdlDir) {
		File wsdlFile = null;
		if (defn != null) {
			QName defName = defn.getQName();
			if (defName != null) {
				// The QName local part is used as the file name unchanged, with no .wsdl extension
				// added: local part Orders becomes file Orders.
				wsdlFile = storeWsdl(defn, wsdlDir, defName.getLocalPart());
			} else {
				logger.error(I18nHelper.str("wsdl.definition.name.is.missing.unable.to.store.wsdl"));
			}
		} else {
			logger.error(I18nHelper.str("wsdl.definition.is.null.unable.to.store.wsdl"));
		}
		return wsdlFile;
	}

	/**
	 * Persist the WSDL to disk for the passed in directory and filename.
	 * The filename should include the .wsdl extension.
	 *
	 * @param defn the WSDL definition to persist
	 * @param wsdlDir the target directory
	 * @param wsdlFileName the filename to use
	 * @return the file where the WSDL was stored
	 */
	public File storeWsdl(Definition defn, File wsdlDir, String wsdlFileName) {
		File wsdlFile = null;
		if (defn != null) {
			// The directory is never created here. A missing one throws, whereas the two-argument
			// overload only logs and returns null for a missing name.
			if (wsdlDir.exists()) {
				// Kept in a field because saveWsdlImport and processWsdlTypes read it, so it must
				// be set before they run. The nested storeWsdl call for an import sets it to the
				// same directory.
				this.wsdlDir = wsdlDir;

				// handle imported WSDLs
				Map<String, List<Import>> imports = CastUtils.cast(defn.getImports());
				// Imports and inner schemas are handled before the parent is written. They rewrite
				// location attributes, and the parent's written form must already carry those
				// changes.
				processWsdlImports(imports);

				// handle any types (inner schemas)
				processWsdlTypes(defn.getTypes());

				// store WSDL file
				wsdlFile = new File(wsdlDir, wsdlFileName);
				logger.debug(I18nHelper.str("writing.wsdl.0.to.disk", wsdlFile.getAbsolutePath()));
				writeWsdl(wsdlFile, defn);
			} else {
				throw new RuntimeException(MessageFormat.format(I18nHelper.str("unable.to.persist.wsdl.because.directory.0.does.not.exist"),
						wsdlDir));
			}
		} else {
			String err = I18nHelper.str("unable.to.persist.wsdl.because.wsdl.definition.is.null");
			throw new RuntimeException(err);
		}
		return wsdlFile;
	}

	/**
	 * Persist the WSDL imports associated to the parent WSDL.
	 * Each WSDL import is associated to each own location.
	 * @param wsdlImports
	 */
	private void processWsdlImports(Map<String, List<Import>> wsdlImports) {
		if (wsdlImports != null && wsdlImports.size() > 0) {

			// determine all WSDL imports
			Set<String> nsUriKeys = wsdlImports.keySet();
			for (String ns : nsUriKeys) {
				for (Import wsdlImport : wsdlImports.get(ns)) {
					// store the WSDL import
					saveWsdlImport(wsdlImport);
				}
			}
		}
	}

	/**
	 * Save the WSDL import to file and point the location URI to the file. The
	 * WSDL import is stored in the same directory as the parent, under the filename
	 * taken from its location URI.
	 * @param wsdlImport
	 */
	private void saveWsdlImport(Import wsdlImport) {
		// get the import file
		String locUri = wsdlImport.getLocationURI();
		String nsUri = wsdlImport.getNamespaceURI();
		logger.debug(I18nHelper.str("processing.wsdl.import.with.ns.0.and.location.1", nsUri, locUri));

		// get the name of the file using the locationURI
		String importName = FilenameUtils.getName(locUri);

		// point location uri to file
		wsdlImport.setLocationURI(importName);
		// The location has already been rewritten to the bare file name. If no definition is
		// attached, no file is written for it.
		Definition importDefn = wsdlImport.getDefinition();
		if (importDefn != null) {
			logger.debug(I18nHelper.str("saving.imported.wsdl.0.at.1", importName, wsdlDir.getAbsolutePath()));
			// persist the wsdl
			storeWsdl(importDefn, wsdlDir, importName);
		}
	}

	/**
	 * Process all WSDL types and their respective schemas
	 * @param types the WSDL types to save
	 */
	private void processWsdlTypes(Types types) {
		if (types != null) {
			// Every extensibility element under types is treated as a Schema; any other kind would
			// fail the cast in the loop.
			List<Schema> schemas = CastUtils.cast(types.getExtensibilityElements());
			// save the Schema
			for (Schema schema : schemas) {
				// Inline schemas stay inside the WSDL; only the schemas they reference are written
				// as separate files.
				storeSchemaRefs(schema, wsdlDir);
			}
		}
	}

	/**
	 * Check if the given Schema has any references to other Schemas i.e. xs:import or xs:include.
	 * If it does, then make sure a copy exists to file.
	 * @param schema the schema to process
	 * @param targetDir the directory where to save any copies
	 */
	private void storeSchemaRefs(Schema schema, File targetDir) {
		if (schema != null) {
			Element schemaEl = schema.getElement();

			// get the imports for the schema
			Map<String, List<SchemaImport>> imports = CastUtils.cast(schema.getImports());
			for (String nsUri : imports.keySet()) {
				List<SchemaImport> importRefs = imports.get(nsUri);
				for (SchemaImport ref : importRefs) {
					// get all nodes of the import element
					QName qnSchImp = WSDLConstants.QNAME_SCHEMA_IMPORT;
					NodeList importEls = schemaEl.getElementsByTagNameNS(qnSchImp.getNamespaceURI(), qnSchImp.getLocalPart());

					// This is null when no element matches both namespace and location. The copy
					// is still written, but no attribute is rewritten.
					Element refEl = getImportElement(importEls, ref);
					processSchemaReference(refEl, ref, targetDir);
				}
			}

			// get the includes for the schema
			List<SchemaReference> includes = CastUtils.cast(schema.getIncludes());
			for (SchemaReference ref : includes) {
				// get all nodes of the include element
				QName qnSchIncl = WSDLConstants.QNAME_SCHEMA_INCLUDE;
				NodeList includeEls = schemaEl.getElementsByTagNameNS(qnSchIncl.getNamespaceURI(), qnSchIncl.getLocalPart());

				Element refEl = getIncludeElement(includeEls, ref);
				processSchemaReference(refEl, ref, targetDir);
			}
		}
	}

	/**
	 * Take the given reference to a schema and make sure a corresponding copy exists in the target directory,
	 * pointing the reference element at that copy.
	 *
	 * @param refEl
	 * @param ref
	 * @param targetDir
	 */
	private void processSchemaReference(Element refEl, SchemaReference ref, File targetDir) {
		String locUri = ref.getSchemaLocationURI();
		logger.debug(I18nHelper.str("processing.schema.reference.loc.uri.0", locUri));

		// An empty location produces no file and leaves the reference element unchanged.
		if (StringUtils.isNotEmpty(locUri)) {

			String fname = getSchemaFileName(locUri);

			try {
				if (refEl != null) {
					logger.debug(I18nHelper.str("setting.schema.ref.loc.uri.value.to.0", fname));
					// The reference is pointed at the local copy even when that copy already
					// exists, so every referencing schema ends up with a bare file name.
					refEl.setAttribute("schemaLocation", fname);
				}
				Schema referencedSchema = ref.getReferencedSchema();

				File newSchPath = new File(targetDir, fname);
				// The empty file is created before the referenced schema's own references are
				// followed. A schema that refers back to one still in progress finds its file
				// here, and the recursion stops. A file that already exists is never rewritten,
				// and two locations with the same file name share the first copy.
				if (!newSchPath.exists()) {

					boolean isCreated = newSchPath.createNewFile();
					if (!isCreated) {
						logger.warn(I18nHelper.str("could.not.create.schema.file.on.disk"), newSchPath);
					}
					logger.debug(I18nHelper.str("storing.refs.in.schema.0", referencedSchema.getDocumentBaseURI()));
					storeSchemaRefs(referencedSchema, targetDir);

					logger.debug(I18nHelper.str("writing.schema.contents.to.disk.as.file.0", newSchPath.getPath()));
					writeSchema(newSchPath, referencedSchema);
				}
			} catch (Exception e) {
				// A failure on one reference is logged and swallowed so the remaining references
				// are still processed. The element may already point at a file that was never
				// fully written.
				logger.error(I18nHelper.str("error.processing.schema.ref"), e);
			}

		} else {
			logger.debug(I18nHelper.str("schema.ref.loc.uri.was.empty.not.storing.as.separate.schema"));
		}
	}

	/**
	 * Extract the schema filename, taking the part after any ?xsd= query and dropping parent path segments
	 * @param locUri the full URI to shorten
	 * @return the schema filename
	 */
	protected String getSchemaFileName(String locUri) {
		// check for pattern ?xsd=
		String pattern = "?xsd=";
		// Only the text after the first ?xsd= is kept, then its last path segment.
		// "svc?xsd=types/a.xsd" gives "a.xsd" and "../common/base.xsd" gives "base.xsd". locUri
		// must be non-null; the caller checks this first.
		if (locUri.contains(pattern)) {
			locUri = locUri.substring(locUri.indexOf(pattern) + pattern.length());
		}
		return FilenameUtils.getName(locUri);
	}

	/**
	 * Persist the WSDL to file.
	 * @param wsdlFile
	 * @param defn
	 */
	private void writeWsdl(File wsdlFile, Definition defn) {
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(wsdlFile);
			WSDLWriter wsdlWriter = getWSDLManager().getWSDLFactory().newWSDLWriter();
			wsdlWriter.writeWSDL(defn, fos);
		} catch (Exception e) {
			// Write errors are logged and rethrown, so storeWsdl does not return an empty or
			// partial file.
			String err = I18nHelper.str("error.occurred.when.storing.wsdl.file.0", wsdlFile.getAbsolutePath());
			logger.error(err, e);
			throw new RuntimeException(err, e);
		} finally {
			try {
				if (fos != null) {
					fos.close();
				}
			} catch (IOException e) {
				logger.error(I18nHelper.str("error.0.occurred.when.closing.stream", e.getMessage()));
			}
		}
	}

	/**
	 * Get the bean reference to the WSDL manager
	 * @return the WSDL manager
	 */
	protected WSDLManager getWSDLManager() {
		// A manager that is already assigned is kept; otherwise it is fetched once through
		// ConfigUtil.
		if (wsdlmgr == null) {
			wsdlmgr = ConfigUtil.get().getBean(WSDLManager.class);
		}
		return wsdlmgr;
	}

	/**
	 * Write the Schema to file
	 * @param schemaFile the schema file
	 * @param referencedSchema the corresponding schema to persist
	 */
	private void writeSchema(File schemaFile, Schema referencedSchema) {
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(schemaFile);
			PrintWriter pw = new PrintWriter(fos);

			// get the extension registry
			ExtensionRegistry extReg = getWSDLManager().getExtensionRegistry();
			// get the extension serializer for the schema extension element
			ExtensionSerializer extSer = extReg.querySerializer(Types.class, WSDLConstants.QNAME_SCHEMA);
			// use the extension serializer to marshal the schema to the output stream
			extSer.marshall(Types.class, WSDLConstants.QNAME_SCHEMA, referencedSchema, pw, null, null);
			pw.flush();
		} catch (Exception e) {
			logger.error(I18nHelper.str("error.writing.schema.to.disk"), e);
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					logger.error(I18nHelper.str("error.closing.stream.0", e.getMessage()));
				}
			}
		}
	}


	private Element getImportElement(NodeList importEls, SchemaImport ref) {
		Element el = null;
		for (int i = 0; i < importEls.getLength(); i++) {
			Node node = importEls.item(i);
			NamedNodeMap attrMap = node.getAttributes();
			Node nsAttr = attrMap.getNamedItem("namespace");
			Node locAttr = attrMap.getNamedItem("schemaLocation");
			if (nsAttr != null && nsAttr.getTextContent().equals(ref.getNamespaceURI())) {
				if (locAttr != null && locAttr.getTextContent().equals(ref.getSchemaLocationURI())) {
					el = (Element) node;
					break;
				}
			}
		}
		return el;
	}

	private Element getIncludeElement(NodeList includeEls, SchemaReference ref) {
		Element el = null;
		for (int i = 0; i < includeEls.getLength(); i++) {
			Node node = includeEls.item(i);
			NamedNodeMap attrMap = node.getAttributes();
			Node locAttr = attrMap.getNamedItem("schemaLocation");
			// Earlier rewrites change schemaLocation, so a repeated include of the same location
			// matches the next unrewritten element. This does not hold if the location was already
			// a bare file name.
			if (locAttr != null && locAttr.getTextContent().equals(ref.getSchemaLocationURI())) {
				el = (Element) node;
				break;
			}
		}
		return el;
	}
}
