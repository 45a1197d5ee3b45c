/*
 * Builds a hierarchical container for a schemas tree, with one root row per schema of the current
 * user and nested rows for each include or import found in the schema files, read recursively.
 * refresh clears everything and reloads through addSchemas. addSchema adds a root row, then
 * addSchemaReference resolves each reference location against the parent file's folder, adds a
 * child row and descends into that file's references. Rows are created through addTreeItem, which
 * links a TreeItem to its container row and its parent, while referencePath is shared across the
 * recursion to stop include or import cycles.
 */
package com.branevel.examine.ui.tools.xsd.tree;

import com.branevel.examine.ExamineApp;
import com.branevel.examine.config.ConfigUtil;
import com.branevel.examine.domain.i18n.I18nHelper;
import com.branevel.examine.domain.schemas.Reference;
import com.branevel.examine.domain.schemas.SchemaInfo;
import com.branevel.examine.domain.schemas.SchemaInfoService;
import com.branevel.examine.domain.schemas.SchemaUtil;
import com.branevel.examine.domain.utils.xml.XmlUtils;
import com.branevel.examine.ui.utils.tree.TreeItem;
import com.vaadin.data.Item;
import com.vaadin.data.util.HierarchicalContainer;
import com.vaadin.terminal.Resource;

import java.io.File;
import java.net.URI;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.ws.commons.schema.resolver.DefaultURIResolver;
import org.dom4j.Document;
import org.dom4j.Element;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xml.sax.InputSource;

/**
 * Datasource of a SchemasTree component.
 */
@SuppressWarnings("serial")
public class SchemasTreeDataSource extends HierarchicalContainer {

	/**
	 * Container property holding the schema's id; it is set only on root rows, so reference rows
	 * keep the null default.
	 */
	public static final String SCHEMA_ID = "schema.id";
	
	public static final Logger logger = LoggerFactory.getLogger(SchemasTreeDataSource.class);
	
	/**
	 * Reference files on the current recursion path, so a cycle of includes or imports is not
	 * followed again.
	 */
	private final Set<URI> referencePath = new HashSet<URI>();
	
	/**
	 * Declares the four columns every row carries, all defaulting to null: icon, display name, the
	 * TreeItem itself and the schema id.
	 */
	public SchemasTreeDataSource() {
		
		addContainerProperty("prop.icon", Resource.class, null);
		addContainerProperty("prop.name", String.class, null);
		addContainerProperty("prop.item", TreeItem.class, null);
		addContainerProperty(SCHEMA_ID, Long.class, null);
	}

	/**
	 * Each schema is loaded in its own try block, so one unreadable file or unresolvable reference
	 * is logged and the remaining schemas still load; rows already added for the failing schema
	 * stay in the container. Null or empty input adds nothing.
	 */
	public void addSchemas(Collection<SchemaInfo> schemas) {
		
		if (schemas != null && !schemas.isEmpty()) {
			
			for (SchemaInfo schema : schemas) {
				
				try {

					addSchema(schema);
				}
				catch (Exception e) {

					logger.error(I18nHelper.str("error.loading.schema"), schema.getName(), e);
				}
			}
		}
	}

	private void addSchema(SchemaInfo schInfo) {
		
		if (schInfo != null) {

			String name = schInfo.getName();
			String schemaFilePath = schInfo.getSchemaFilePath();
			File schFile = new File(schemaFilePath);
			// Parent folder of the schema file, used as the base against which relative include
			// and import locations are resolved.
			String baseUri = schFile.getParent();
		    
			logger.debug(I18nHelper.str("getting.references.for.schema.from.file"), name, schFile.getPath());
		    
			Collection<Reference> refs = getReferences(schFile);
		    // A null reference list, which getReferences returns when the file could not be
		    // parsed, counts as no children, so the row cannot be expanded.
		    boolean hasChildren = (refs != null && !refs.isEmpty());

		    logger.debug(I18nHelper.str("schema.has.children"), name, (refs == null ? 0 : refs.size()));
			SchemasItemType itemType = SchemasItemType.SCHEMA;
			TreeItem treeItem = new TreeItem(name, itemType, schFile, getIconForItemType(itemType));
		    
		    // Root rows have no parent; the row must exist before its TreeItem is passed as parent
		    // to child rows, since their parent id is read from it.
		    Item item = addTreeItem(treeItem, null, hasChildren);
		    item.getItemProperty(SCHEMA_ID).setValue(schInfo.getId());
		    
		    if (hasChildren) {

			    for (Reference ref : refs) {
			    	
			    	logger.debug(I18nHelper.str("schema.adding.reference.from.location"), name, ref.getLocation());
			    	
			    	addSchemaReference(baseUri, ref, treeItem);
				}
		    	
		    }
		}
	}

	/**
	 * Adds one reference row under treeItem and recurses into the referenced file, resolving
	 * nested locations against that file's own folder. Empty locations are only logged, and a
	 * location that resolves to nothing is warned about and skipped along with its subtree.
	 */
	private void addSchemaReference(String baseUri, Reference ref, TreeItem treeItem) {
		
		String loc = ref.getLocation();
		
		if (StringUtils.isNotEmpty(loc)) {

			String fname = FilenameUtils.getBaseName(loc);
			SchemasItemType itemType = getSchemaTypeFromReference(ref);
			String resolvedLoc = getResolvedFilePath(baseUri, loc);
			
			if (StringUtils.isNotEmpty(resolvedLoc)) {

			    // File(URI) requires an absolute file-scheme URI, so any other resolved form
			    // throws and ends loading of this schema in addSchemas.
			    File resolvedFileLoc = new File(URI.create(resolvedLoc));
			    
			    TreeItem item = new TreeItem(fname, itemType, resolvedFileLoc, getIconForItemType(itemType));
				
			    logger.debug(I18nHelper.str("resolved.reference.loc.with.base.uri"), resolvedLoc, baseUri);
			    
			    Collection<Reference> refs = getReferences(resolvedFileLoc);
			    
			    logger.debug(I18nHelper.str("reference.in.turn.has.schema.references"), fname, (refs == null ? 0 : refs.size()));
			    
			    boolean hasChildren = (refs != null && !refs.isEmpty());

			    logger.debug(I18nHelper.str("adding.reference.tree.item"), itemType);
			    // The row is added before the cycle check, so a file already on the path still
			    // appears once but its references are not expanded.
			    addTreeItem(item, treeItem, hasChildren);
			    
			    URI refKey = resolvedFileLoc.toURI().normalize();
			    // Example: root A includes B and B includes A. B is added with path {B}; its
			    // reference A is added with path {B, A}; A's reference B is then added, but B is
			    // already on the path, so recursion stops there. The root file itself is never put
			    // on the path.
			    if (refs != null && referencePath.add(refKey)) {

				    try {
				    for (Reference refRef : refs) {
				    	
				    	logger.debug(I18nHelper.str("adding.reference.within.reference"), refRef, ref);
				    	
				    	addSchemaReference(resolvedFileLoc.getParent(), refRef, item);
					}
				    }
				    finally {
				    	// Removing the key on the way back keeps the set a record of the current
				    	// branch only, so a file included from two sibling branches is expanded in
				    	// both.
				    	referencePath.remove(refKey);
				    }
			    }
			}
			else {

				logger.warn(I18nHelper.str("could.not.resolve.reference.loc.with.base.uri"), loc, baseUri);
			}
		}
		else {

			logger.debug(I18nHelper.str("not.adding.reference.because.schema.location.was.empty"), ref.getType());
		}
	}

	/**
	 * The XmlSchema default resolver combines the base folder and the relative location; its
	 * system id is the resolved location, or null when no source comes back.
	 */
	private String getResolvedFilePath(String baseUri, String relLoc) {
		
		String resolvedPath = null;
		DefaultURIResolver resolver = new DefaultURIResolver();
		InputSource source = resolver.resolveEntity(null, relLoc, baseUri);
		
		if (source != null) {
			
			resolvedPath = source.getSystemId();
		}
		
		logger.debug(I18nHelper.str("base.uri.relative.loc.resolved.path"), new Object[] { baseUri, relLoc, resolvedPath });
		
		return resolvedPath;
	}

	private SchemasItemType getSchemaTypeFromReference(Reference ref) {
		
		// Maps by constant name, so each reference type needs a SchemasItemType constant of the
		// same name, otherwise Enum.valueOf throws IllegalArgumentException.
		return SchemasItemType.valueOf(ref.getType().name());
	}

	@SuppressWarnings("unchecked")
	private Collection<Reference> getReferences(File schFile) {
		
		Collection<Reference> refs = null;
	    Document dom4jDoc = XmlUtils.getDom4JDocFromFile(schFile);
		
	    if (dom4jDoc != null) {
			
	    	Element schEl = dom4jDoc.getRootElement();
	    	refs = SchemaUtil.getReferences(schEl);
		}
		
		return refs;
	}

	/**
	 * Icon path per row type; any other type gets no icon.
	 */
	private String getIconForItemType(SchemasItemType itemType) {
		
		switch (itemType) {

		case SCHEMA:

			return "/icons/xmlfile.gif";

		case IMPORT:
			
			return "/icons/arrow-small-right-red.png";

		case INCLUDE:
			
			return "/icons/arrow-small-right-green.png";

		default:
			return null;
		}
	}

	/**
	 * Creates a row with a generated id, stores that id on the TreeItem, fills the display columns
	 * and links the row to the parent's row id. Expansion is allowed only when hasChildren is
	 * true.
	 */
	private Item addTreeItem(TreeItem treeItem, TreeItem parentItem, boolean hasChildren) {
		
		Object itemId = addItem();
	    
		treeItem.setId(itemId);
		
		Item item = getItem(itemId);
		populateItem(treeItem, item);
		
		setChildrenAllowed(itemId, hasChildren);
		
		if (parentItem != null) {
			
			treeItem.setParent(parentItem);
			setParent(itemId, parentItem.getId());
		}
		
		return item;
	}

	private void populateItem(TreeItem treeItem, Item item) {
		
		item.getItemProperty("prop.icon").setValue(treeItem.getIconAsResource());
		item.getItemProperty("prop.name").setValue(treeItem.getName());
		item.getItemProperty("prop.item").setValue(treeItem);
	}

	/**
	 * Drops all rows, schema ids included, then rebuilds the tree from the schemas of the user
	 * currently logged in.
	 */
	public void refresh() {
		
		removeAllItems();
		
		addSchemas(getAllSchemasForUser());
	}

	private Collection<SchemaInfo> getAllSchemasForUser() {
		
		SchemaInfoService service = ConfigUtil.get().getBean(SchemaInfoService.class);
		return service.getSchemasForUser(getUser());
	}

	private String getUser() {
		
		return ExamineApp.currentUser();
	}
}
