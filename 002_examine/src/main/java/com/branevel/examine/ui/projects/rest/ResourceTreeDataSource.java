/*
 * Builds a hierarchical container that holds one REST project as the top node, with its resources
 * and sub-resources nested beneath it. Each row carries a display name, the TreeItem itself and an
 * icon. The constructor declares the three properties before any row is added. load then adds the
 * project node and walks the resource graph depth-first through addResource and addResources.
 * addItem does the per-node work: it creates the row, stamps the generated item id onto the
 * TreeItem and links the row to its parent. The tree controller reads nodes back through the
 * "prop.item" property.
 */
package com.branevel.examine.ui.projects.rest;

import com.branevel.examine.domain.i18n.I18nHelper;
import com.branevel.examine.domain.rest.ResourceUriBuilder;
import com.branevel.examine.domain.rest.RestProject;
import com.branevel.examine.domain.rest.RestResource;
import com.branevel.examine.ui.utils.tree.TreeItem;
import com.vaadin.data.util.HierarchicalContainer;

import java.util.Collection;
import java.util.Set;

import org.apache.commons.collections.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Tree container for a REST project.
 * Tree nodes consist of:
 * - project
 * - root-resource
 * - sub-resource
 */
public class ResourceTreeDataSource extends HierarchicalContainer
{
    /**
     * Icon paths for each node type; addResource picks the root or sub-resource icon from
     * isRootResource.
     */
    public static final String ICON_REST_PROJ    = "/icons/rest-project.png";
	public static final String ICON_RESOURCE     = "/icons/root-resource.png";
	public static final String ICON_SUB_RESOURCE = "/icons/sub-resource.png";

	private static final Logger logger = LoggerFactory.getLogger(ResourceTreeDataSource.class);

	ResourceUriBuilder uriBuilder = null;

	public ResourceTreeDataSource()
	{
	    initContainer();
		uriBuilder = new ResourceUriBuilder();
	}

	/**
	 * The caller is expected to empty the container first. The project row is added with no
	 * parent, so it becomes a root, and a project without resources gets a leaf node.
	 */
	public void load(RestProject project)
    {
        String name = project.getProjectDetail().getName();
        logger.trace(I18nHelper.str("processing.restproject"), name);

        TreeItem projItem = new TreeItem(name, RestItemType.REST_PROJECT, project.getId(), ICON_REST_PROJ);
        Set<RestResource> resources = project.getResources();

        // Computed before the project row is added, so the row already allows children when its
        // resources attach to it; CollectionUtils treats a null set as empty.
        boolean hasChildren = CollectionUtils.isNotEmpty(resources);
        addItem(projItem, null, hasChildren);

        if(hasChildren) {
            logger.trace(I18nHelper.str("project.contains.children.adding.resources"), name, resources.size());
            addResources(projItem, resources);
        }
    }

	private void addResources(TreeItem parent, Collection<RestResource> resources)
	{
	    for(RestResource res : resources) {
	        addResource(parent, res);
	    }
	}

	/**
	 * The controller also calls this to append one newly created resource under an existing node.
	 * It returns the new TreeItem, whose id is the container item id.
	 */
	public TreeItem addResource(TreeItem parent, RestResource res)
	{
	    String name = res.getName();
	    TreeItem resItem;

	    if(res.isRootResource()) {
	        resItem = new TreeItem(name, RestItemType.ROOT_RESOURCE, res.getId(), ICON_RESOURCE);
	    }
	    else {
	        resItem = new TreeItem(name, RestItemType.SUB_RESOURCE, res.getId(), ICON_SUB_RESOURCE);
	    }

	    Collection<RestResource> subResources = res.getSubResources();
        boolean hasSubRes = CollectionUtils.isNotEmpty(subResources);

        addItem(resItem, parent, hasSubRes);

        // Recursion follows getSubResources with no depth limit, and each level nests under the
        // node just added.
        if(hasSubRes) {
            addResources(resItem, subResources);
        }

        return resItem;
	}

	public void initContainer()
	{
        addContainerProperty("prop.name", String.class, null);
        addContainerProperty("prop.item", TreeItem.class, null);
        addContainerProperty("prop.icon", com.vaadin.terminal.Resource.class, null);
	}

	public void addItem(TreeItem node, TreeItem parent, boolean containsChildren)
	{
		String name = node.getName();

		// The container generates the id. Setting it on the TreeItem here lets children added
		// later pass it to setParent.
		Object itemId = addItem();
		com.vaadin.data.Item item = getItem(itemId);
		node.setId(itemId);

		if(item != null) {

			// Fill in the item's properties
		    item.getItemProperty("prop.name").setValue(name);
			item.getItemProperty("prop.item").setValue(node);
			item.getItemProperty("prop.icon").setValue(node.getIconAsResource());

			if(parent != null) {
	            logger.trace(I18nHelper.str("setting.id.as.parent.of.item.id"), parent.getId(), itemId);
	            setParent(itemId, parent.getId());
				node.setParent(parent);
			}

			// A node flagged false shows no expand handle; the controller turns this flag on
			// before adding a first child to a leaf.
			setChildrenAllowed(itemId, containsChildren);

            logger.trace(I18nHelper.str("added.item.0.to.tree.as.id.12", name, itemId));
		}
		else {
		    logger.warn(I18nHelper.str("could.not.add.item.0.with.id.1.to.container2", name, itemId));
		}
	}
}
