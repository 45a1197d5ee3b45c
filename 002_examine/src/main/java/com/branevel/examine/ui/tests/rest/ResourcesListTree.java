/*
 * Builds a multi-select tree of the current user's REST projects, each with its root resources
 * and, nested below them, their sub-resources, using the domain objects themselves as item ids.
 * Each item carries a name and an icon property, which serve as its caption and icon.
 * getSelectedResources turns whatever is selected into a set of resources, expanding each selected
 * project or resource into all resources beneath it, and AddRestResourcesWindow reads that set.
 */
package com.branevel.examine.ui.tests.rest;

import com.branevel.examine.ExamineApp;
import com.branevel.examine.config.ConfigUtil;
import com.branevel.examine.domain.rest.RestProject;
import com.branevel.examine.domain.rest.RestProjectsService;
import com.branevel.examine.domain.rest.RestResource;
import com.branevel.examine.ui.utils.ResourceUtils;
import com.branevel.examine.ui.utils.tree.TreeUtils;
import com.vaadin.data.Item;
import com.vaadin.terminal.Resource;
import com.vaadin.ui.Tree;

import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.collections.CollectionUtils;

/**
 * Tree component that displays RestProjects with associated RestResources.
 * This is used to create new TestSuite test cases associated with a service.
 */
public class ResourcesListTree extends Tree
{
	public static final String PROP_NAME = "prop.name";
	public static final String PROP_ICON = "prop.icon";

	public static final String ICON_PROJECT = "/icons/rest-project.png";
	public static final String ICON_RESOURCE = "/icons/root-resource.png";
	public static final String ICON_SUB_RESOURCE = "/icons/sub-resource.png";

	public ResourcesListTree()
	{
		setMultiSelect( true );
		setImmediate( true );
		setNullSelectionAllowed( true );

		// The properties must exist before loadData adds items and sets their values, and
		// expandAll runs last so that every loaded node is opened.
		setupContainer();
		loadData();
		TreeUtils.expandAll( this );
	}

	private void setupContainer()
	{
		addContainerProperty( PROP_NAME, String.class, "" );
		addContainerProperty( PROP_ICON, Resource.class, null );
		setItemCaptionPropertyId( PROP_NAME );
		setItemIconPropertyId( PROP_ICON );
	}

	public void loadData()
	{
		RestProjectsService projSvc = ConfigUtil.get().getBean( RestProjectsService.class );
		// A missing service bean or a null project list leaves the tree empty, and a project with
		// a null resource set stays childless, rather than failing.
		if ( projSvc != null )
		{
			List<RestProject> projects = projSvc.getProjectsForUser( ExamineApp.get().getCurrentUser() );
			if ( projects != null )
			{
				for ( RestProject proj : projects )
				{
					addProject( proj );
					Set<RestResource> resources = proj.getResources();
					if ( resources != null )
					{
						for ( RestResource res : resources )
							addResource( proj, res, false );
					}
				}
			}
		}
	}

	private void addProject( RestProject proj )
	{
		Item projItem = addItem( proj );
		projItem.getItemProperty( PROP_NAME ).setValue( proj.getProjectDetail().getName() );
		projItem.getItemProperty( PROP_ICON ).setValue( ResourceUtils.getIcon( ICON_PROJECT ) );
		setChildrenAllowed( proj, true );
	}

	/**
	 * Adds one resource under parent and recurses into its sub-resources, which are added and
	 * attached to this resource before it is itself attached to its parent; only the top-level
	 * call passes false, so root resources and sub-resources get different icons.
	 */
	private void addResource( Object parent, RestResource resource, boolean isSubResource )
	{
		Item item = addItem( resource );
		item.getItemProperty( PROP_NAME ).setValue( resource.getName() );
		Resource icon = isSubResource ? ResourceUtils.getIcon( ICON_SUB_RESOURCE ) : ResourceUtils
		        .getIcon( ICON_RESOURCE );
		item.getItemProperty( PROP_ICON ).setValue( icon );

		// Configure children state based on whether or not we have sub-resources.
		boolean hasChildren = false;
		Collection<RestResource> subRes = resource.getSubResources();
		if ( CollectionUtils.isNotEmpty( subRes ) )
		{
			hasChildren = true;
			addSubResources( subRes, resource );
		}
		setChildrenAllowed( resource, hasChildren );
		setParent( resource, parent );
	}

	private void addSubResources( Collection<RestResource> subResources, RestResource parentRes )
	{
		for ( RestResource subRes : subResources )
			addResource( parentRes, subRes, true );
	}

	public Collection<RestResource> getSelectedResources()
	{
		// A set, so a resource reached both through its selected project and through its own
		// selection is listed once; for example, selecting project P, whose resource R has
		// sub-resource S, together with S gives just R and S, and never P itself.
		Set<RestResource> resources = new HashSet<RestResource>();

		// In multi-select mode the value is normally a collection, but a single project or
		// resource is handled as well; other objects are ignored.
		Object o = getValue();
		if ( o != null )
		{
			// Handle the case where a project is selected.
			if ( o instanceof RestProject )
			{
				collectProject( resources, o );
			}

			// Handle the case where a resource is selected.
			else if ( o instanceof RestResource )
			{
				collectResource( resources, (RestResource) o );
			}

			// Handle the case where multiple items are selected.
			else if ( o instanceof Collection )
			{
				Collection col = (Collection) o;
				for ( Object obj : col )
				{
					// Get any associated resources with the selected project.
					if ( obj instanceof RestProject )
						collectProject( resources, obj );

					// Add the resource, as well as any sub-resources.
					else if ( obj instanceof RestResource )
						collectResource( resources, (RestResource) obj );
				}
			}
		}

		return resources;
	}

	/**
	 * Adds the resource and then, depth first, every resource below it.
	 */
	private void collectResource( Set<RestResource> resources, RestResource resource )
	{
		resources.add( resource );
		Collection<RestResource> subResources = resource.getSubResources();
		if ( CollectionUtils.isNotEmpty( subResources ) )
		{
			for ( RestResource subRes : subResources )
				collectResource( resources, subRes );
		}
	}

	/**
	 * The object is cast without a check, so callers pass only values they have already tested as
	 * RestProject.
	 */
	private void collectProject( Set<RestResource> resources, Object o )
	{
		Set<RestResource> rootResources = ((RestProject) o).getResources();
		if ( CollectionUtils.isNotEmpty( rootResources ) )
		{
			for ( RestResource rootResource : rootResources )
				collectResource( resources, rootResource );
		}
	}
}
