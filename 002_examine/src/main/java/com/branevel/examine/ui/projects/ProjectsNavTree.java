package com.branevel.examine.ui.projects;

import com.branevel.examine.ExamineApp;
import com.branevel.examine.config.ConfigUtil;
import com.branevel.examine.domain.events.EventSubscriber;
import com.branevel.examine.domain.i18n.I18nHelper;
import com.branevel.examine.domain.projects.SearchFilter;
import com.branevel.examine.domain.soap.projects.SearchFilterService;
import com.branevel.examine.ui.projects.events.DisplayAllProjectsEvent;
import com.branevel.examine.ui.projects.events.DoSearchEvent;
import com.branevel.examine.ui.projects.events.SaveSearchEvent;
import com.branevel.examine.ui.utils.ResourceUtils;
import com.vaadin.data.Item;
import com.vaadin.event.Action;
import com.vaadin.event.ItemClickEvent;
import com.vaadin.terminal.Resource;
import com.vaadin.ui.Tree;
import com.vaadin.ui.Window;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@SuppressWarnings("serial")
/**
 * A navigation tree for the projects: shows all projects, opens the search dialog and lists the saved search filters.
 */
public class ProjectsNavTree extends Tree {
	
	public static final String SEARCH = I18nHelper.str("search");

	public static final String SHOW_ALL = I18nHelper.str("show.all");

	public static final String STYLE_TREE_NAME = I18nHelper.str("projects.search.tree");
	
	public static final String PROP_NAME = "prop.name";
	
	public static final String PROP_ICON = "prop.icon";
	
	public static final String ICON_SHOWALL = "/icons/showall.png";
	public static final String ICON_SEARCH = "/icons/search.gif";
	public static final String ICON_FILTER = "/icons/filter-small.png";
	
	public final static Logger log = LoggerFactory.getLogger(ProjectsNavTree.class);

	/**
	 * The root items must exist before the manager is created, because its filter loading attaches
	 * nodes under SEARCH.
	 */
	public ProjectsNavTree() {
		initTree();
		ProjectsNavTreeManager treeMgr = new ProjectsNavTreeManager(this);
		addListener(treeMgr);
		addActionHandler(treeMgr);
	}

	private void initTree() {
		setCaption(I18nHelper.str("search.projects"));
		setImmediate(true);

		// Items can set only declared properties, and the caption and icon are read from these
		// two.
		addContainerProperty(PROP_NAME, String.class, "");
		addContainerProperty(PROP_ICON, Resource.class, "");
		setItemCaptionPropertyId(PROP_NAME);
		setItemIconPropertyId(PROP_ICON);
		
		addRootItems();
		
		setStyleName(STYLE_TREE_NAME);
		setSelectable(true);
		// Once a node is selected, some node always stays selected.
		setNullSelectionAllowed(false);
	}
	
	/**
	 * Adds the root nodes - those present every time the tree is displayed: show all and search.
	 */
	private void addRootItems() {
		
		// The localized strings themselves are the item ids that itemClick compares against.
		Item showAllItem = addItem(SHOW_ALL);
		showAllItem.getItemProperty(PROP_NAME).setValue(SHOW_ALL);
		showAllItem.getItemProperty(PROP_ICON).setValue(ResourceUtils.getIcon(ICON_SHOWALL));
    	
		Item searchItem = addItem(SEARCH);
		searchItem.getItemProperty(PROP_NAME).setValue(SEARCH);
		searchItem.getItemProperty(PROP_ICON).setValue(ResourceUtils.getIcon(ICON_SEARCH));
		
	}
	

	/**
	 * Handles clicks and the delete context action for the tree, and receives SaveSearchEvent from
	 * the event router.
	 */
	public static class ProjectsNavTreeManager implements ItemClickEvent.ItemClickListener, Action.Handler  {
		
		ProjectsNavTree tree;
		
		List<Action> actions;
		
		Action delFilterAction;
		
		public static final String ICON_DELETE = "/icons/delete-small.gif";
		
		
		ProjectsNavTreeManager(ProjectsNavTree tree) {
			this.tree = tree;
			// Subscribed before filters load, so the manager is registered even if loading yields
			// nothing.
			ExamineApp.get().getEventRouter().addSubscriber(this);
			loadUserFilters();
			initActions();
		}

		private void initActions() {
			actions = new ArrayList<Action>();
			delFilterAction = new Action(I18nHelper.str("delete"), 
					ResourceUtils.getIcon(ICON_DELETE));
			
			actions.add(delFilterAction);
		}

		/**
		 * Reloads the previously saved filters from the store and displays them in the appropriate node in the tree.
		 */
		private void loadUserFilters() {
			Collection<SearchFilter> filters = getFilters();
			// A null or empty collection adds no filter nodes.
			if (filters != null && !filters.isEmpty()) {
				for (SearchFilter filter : filters) {
					addSearchItem(filter);
				}
			}
		}

		private void fireDisplayAllProjectsEvent() {
			ExamineApp.get().getEventRouter().fire(new DisplayAllProjectsEvent());
		}

		/**
		 * Receives a SaveSearchEvent. Saves the search information received in the event, creating a filter object.
		 * Also, it adds an item for the new filter in the tree. 
		 * @param evt a SaveSearchEvent object providing the details for the save operation.
		 */
		@EventSubscriber(SaveSearchEvent.class)
		public void saveSearch(SaveSearchEvent evt) {
			SearchFilter searchFilter = evt.getFilter();
			String searchName=searchFilter.getSearchName();
			
			// Filters are unique by search name: if a node with the same name exists, nothing is
			// saved and the tree is unchanged.
			boolean isExisting=false;
			Collection itemIds = tree.getItemIds();
			for (Object o : itemIds) {
				if (o instanceof SearchFilter && ((SearchFilter)o).getSearchName().equals(searchName)) {
					log.debug(I18nHelper.str("search.filter.with.name.already.exists.not.adding"), searchName);
					isExisting=true;
					break;
				}
			}
			if (!isExisting){
				log.debug(I18nHelper.str("adding.new.search.filter.with.name.to.the.tree"), searchName);
				log.debug(I18nHelper.str("saving.search.filter"), searchName);
				// The node uses the object returned by save, not the one carried by the event.
				SearchFilter filter = saveSearchFilter(searchFilter);
				addSearchItem(filter);
				// Selects the new node; this does not fire a search by itself.
				tree.setValue(filter);
			}
		}

		/**
		 * Fires a DoSearchEvent for the filter specified. Listeners will use the search filter to run the search and display results to the user.
		 * @param filter the filter to use for searching the projects store.
		 */
		public void fireDoSearchEvent(SearchFilter filter) {
			if (filter != null) {
				DoSearchEvent evt = new DoSearchEvent();
				evt.setFilter(filter);
				ExamineApp.get().getEventRouter().fire(evt);
			}
		}

		/**
		 * Displays the search dialog for the user to enter a search expression.
		 */
		private void showSearchDialog() {
			ProjectSearchDialog searchDialog = new ProjectSearchDialog();
			Window mainWindow = ExamineApp.get().getMainWindow();
			mainWindow.addWindow(searchDialog);
		}

		/**
		 * Adds a search filter item to the Tree.
		 * @param searchFilter the filter to add, having all properties initialized
		 */
		private void addSearchItem(SearchFilter searchFilter) {
			// The filter object itself is the item id. It must not already be in the tree, since
			// addItem then returns no item and the property calls that follow would throw.
			Item filterItem = tree.addItem(searchFilter);
        	filterItem.getItemProperty(PROP_NAME).setValue(searchFilter.getSearchName());
        	filterItem.getItemProperty(PROP_ICON).setValue(ResourceUtils.getIcon(ICON_FILTER));
			// Filters are leaves under SEARCH, which is expanded so a new node shows at once.
			tree.setParent(searchFilter, SEARCH);
			tree.setChildrenAllowed(searchFilter, false);
			tree.expandItem(SEARCH);
		}

		/**
		 * Saves a search filter into the store
		 * @param filter the filter to save
		 * @return the saved filter
		 */
		public SearchFilter saveSearchFilter(SearchFilter filter) {
			return getFiltersService().save(filter);
		}
		
		private SearchFilterService getFiltersService() {
			return ConfigUtil.get().getBean(SearchFilterService.class);
		}

		/**
		 * Removes a previously saved filter from the store and from the search filters tree, then displays all projects.
		 * @param filter the filter to delete.
		 */
		public void deleteSearchFilter(SearchFilter filter) {
			SearchFilterService filterService = getFiltersService();
			// Deleted from the store first, then from the tree; all projects are then shown, since
			// the filter's results no longer have a node.
			filterService.delete(filter);
        	tree.removeItem(filter);
			fireDisplayAllProjectsEvent();
		}

		/**
		 * 
		 * @return the filters previously saved for the current user.
		 */
		public Collection<SearchFilter> getFilters() {
			return getFiltersService().getSearchFilters(ExamineApp.currentUser());
		}

		@Override
		public Action[] getActions(Object target, Object sender) {
			// Every node is offered the same delete action; handleAction ignores it unless the
			// target is a SearchFilter.
			return actions.toArray(new Action[actions.size()]);
		}

		@Override
		public void handleAction(Action action, Object sender, Object target) {
			// Compared by identity with the single action created in initActions().
			if (action == delFilterAction && target instanceof SearchFilter) {
				log.debug(I18nHelper.str("deleting.search.filter"), target);
				deleteSearchFilter((SearchFilter) target);
			}
		}

		@Override
		public void itemClick(ItemClickEvent event) {
			
			// The click is matched against SHOW_ALL, then SEARCH, then a saved filter.
			Object itemId = event.getItemId();
			if (itemId != null) {
				if (itemId.equals(SHOW_ALL)) {
					fireDisplayAllProjectsEvent();
				} else if (itemId.equals(SEARCH)) {
					showSearchDialog();
				} else if (itemId instanceof SearchFilter) {
					fireDoSearchEvent((SearchFilter) itemId);
				}
			}
			
		}


	}
	
}
