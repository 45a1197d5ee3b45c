/*
 * Shows projects from a ProjectsBeanContainer in a Vaadin table with a checkbox column for
 * multi-selection and a name column of link buttons that fire OpenProjectEvent. Instances come
 * only from get(), which builds the container and then runs initTable to subscribe to the event
 * router, add generated columns and bind the container. A DoSearchEvent replaces the container
 * filter and reloads the rows. Checkbox listeners, markRows, displayProjects and
 * deleteSelectedProjects all share selectedItems and itemIdCheckBoxMap, which keep ticked rows and
 * their checkboxes in step.
 */
package com.branevel.examine.ui.projects;

import com.branevel.examine.ExamineApp;
import com.branevel.examine.domain.events.EventSubscriber;
import com.branevel.examine.domain.i18n.I18nHelper;
import com.branevel.examine.domain.projects.Project;
import com.branevel.examine.domain.projects.ProjectType;
import com.branevel.examine.domain.projects.SearchFilter;
import com.branevel.examine.domain.utils.CalendarUtil;
import com.branevel.examine.ui.projects.events.DoSearchEvent;
import com.branevel.examine.ui.projects.events.OpenProjectEvent;
import com.branevel.examine.ui.utils.LinkButton;
import com.vaadin.data.Property;
import com.vaadin.ui.Button;
import com.vaadin.ui.CheckBox;
import com.vaadin.ui.Component;
import com.vaadin.ui.Table;

import java.text.MessageFormat;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.vaadin.dialogs.ConfirmDialog;

/**
 * Represents table containing all Project objects.
 */
public class ProjectsTable extends Table
{
	public static final String PROP_SEL = "id";

	/**
	 * Paired by position with HEADERS through setColumnHeaders, so both arrays must keep the same
	 * order; the first caption is empty because that column holds only checkboxes.
	 */
	public static final String[] VISIBLE_HEADERS = new String[] {
		"", I18nHelper.str("name"), I18nHelper.str("description"), I18nHelper.str("type"), I18nHelper.str("created"), I18nHelper.str("modified"), I18nHelper.str("no.of.tests"), I18nHelper.str("owner")
	};

	/**
	 * Container property ids in display order; "id" and "name" are replaced by the generated
	 * checkbox and link columns.
	 */
	public static final String[] HEADERS = new String[] {
		"id", "name", "description", "type", "created", "modified", "testsCount", "owner"
	};

	public static final String STYLE_NAME = "projects-list";

	public static final Logger log = LoggerFactory.getLogger(ProjectsTable.class);

	/**
	 * Ticked rows, filled by checkbox listeners and markRows(true), emptied by displayProjects,
	 * markRows(false) and a confirmed delete.
	 */
	private Set<ProjectRowData> selectedItems = new HashSet<ProjectRowData>();

	/**
	 * Row-to-checkbox lookup filled each time a checkbox cell is generated, so markRows can push
	 * selection changes into checkboxes already on screen.
	 */
	private Map<ProjectRowData, CheckBox> itemIdCheckBoxMap;

	private ProjectsBeanContainer dataSource;

	/**
	 * Private so that callers must go through get(), which also runs initTable.
	 */
	private ProjectsTable()
	{
		this.dataSource = new ProjectsBeanContainer();
	}

	public static ProjectsTable get()
	{
		ProjectsTable projectsTable = new ProjectsTable();
		projectsTable.initTable();
		return projectsTable;
	}

	private void initTable()
	{
		itemIdCheckBoxMap = new HashMap<ProjectRowData, CheckBox>();

		// Registers this table so doSearch receives DoSearchEvent.
		ExamineApp.get().getEventRouter().addSubscriber(this);

		setSizeFull();

		setColumnCollapsingAllowed(true);
		// The table's own row selection is off; selection is tracked only through the checkbox
		// column.
		setSelectable(false);
		setImmediate(true);

		addGeneratedColumn("name", new Table.ColumnGenerator()
		{
			public Component generateCell(Table source, Object itemId, Object columnId)
			{
				final ProjectRowData row = (ProjectRowData) itemId;

				return new LinkButton(row.getName(), new Button.ClickListener()
				{
					public void buttonClick(Button.ClickEvent event)
					{
						Long id = row.getId();

						// The project is looked up by both id and type; if none is found, no event
						// fires.
						Project project = getProjectForId(id, row.getType());
						if (project != null)
						{
							OpenProjectEvent evt = new OpenProjectEvent(project);
							ExamineApp.get().getEventRouter().fire(evt);
						}
					}
				});
			}
		});

		addGeneratedColumn("id", new Table.ColumnGenerator()
		{
			public Component generateCell(Table source, Object itemId, Object columnId)
			{
				final CheckBox cb = new CheckBox();
				cb.setImmediate(true);
				cb.setData(itemId);
				// The initial state comes from selectedItems, so a regenerated cell keeps its
				// tick.
				cb.setValue(selectedItems.contains(itemId));

				cb.addListener(new Property.ValueChangeListener()
				{
					public void valueChange(Property.ValueChangeEvent event)
					{
						Boolean isSel = (Boolean) cb.getValue();

						// Get the row this checkbox belongs to
						ProjectRowData itemId = (ProjectRowData) cb.getData();

						// Update selected items
						if (isSel)
						{
							selectedItems.add(itemId);
						}
						else
						{
							selectedItems.remove(itemId);
						}
					}
				});

				// Build reference to this checkbox so we can select/deselect on method call
				itemIdCheckBoxMap.put((ProjectRowData) itemId, cb);

				return cb;
			}
		});

		// Setup table
		setContainerDataSource(this.dataSource);

		setVisibleColumns(HEADERS);
		setColumnHeaders(VISIBLE_HEADERS);

		// Narrow fixed width, since the column holds only a checkbox.
		setColumnWidth("id", 20);

		// These columns start hidden, but because collapsing is allowed the user can show them
		// again.
		collapseColumns("description", "testsCount", "owner");
	}

	private Project getProjectForId(Long id, ProjectType type)
	{
		return dataSource.getProject(id, type);
	}

	@EventSubscriber(DoSearchEvent.class)
	public void doSearch(DoSearchEvent evt)
	{
		if (evt != null)
		{
			SearchFilter filter = evt.getFilter();

			log.debug(I18nHelper.str("setting.filter.in.projects.table"), filter);

			// The filter is applied before the reload, and the tray message then reports the
			// filtered row count.
			setFilter(filter);

			displayProjects();

			ExamineApp.get().showTrayMessage(I18nHelper.str("searched.for.0.1.found.2.items", filter.getPropertyId(), filter.getTerm(), dataSource.size()));
		}
	}

	@Override
	public String toString()
	{
		return this.getClass().getName() + "@" + Integer.toHexString(hashCode());
	}

	public void displayProjects()
	{
		// The selection is dropped because the rows are about to be reloaded.
		this.selectedItems.clear();

		// Setup table data source
		dataSource.initDataSource();
	}

	@Override
	protected String formatPropertyValue(Object rowId, Object colId, Property property)
	{
		// Date values go through CalendarUtil; all other types use the table's default formatting.
		if (property.getType() == Date.class)
		{
			return CalendarUtil.getFormattedDate((Date) property.getValue());
		}
		return super.formatPropertyValue(rowId, colId, property);
	}

	private void collapseColumns(Object... ids)
	{
		for (Object id : ids)
		{
			setColumnCollapsed(id, true);
		}
	}

	/**
	 * Resets currently applied table filter (if any).
	 */
	public void resetFilter()
	{
		dataSource.removeAllContainerFilters();
	}

	public void setFilter(SearchFilter filter)
	{
		// Filters replace each other rather than stacking; a null filter leaves every row
		// unfiltered.
		resetFilter();

		if (filter != null)
		{
			// Case-insensitive match anywhere in the value, not only at its start: a term of "pay"
			// matches a name such as "Payments".
			dataSource.addContainerFilter(filter.getPropertyId(), filter.getTerm(), true, false);
		}
	}

	/**
	 * Deletes selected projects from table.
	 */
	public void deleteSelectedProjects()
	{
		// With nothing ticked, no dialog appears.
		if (!selectedItems.isEmpty())
		{
			// Check intent
			ConfirmDialog.show(ExamineApp.get().getMainWindow(), I18nHelper.str("delete.0.11", selectedItems.size(), (selectedItems.size() == 1 ? I18nHelper.str("project3") : I18nHelper.str("projects2"))),
					new ConfirmDialog.Listener()
					{
						public void onClose(ConfirmDialog dlg)
						{
							if (dlg.isConfirmed())
							{
								// Each confirmed row is removed from the container, and its
								// checkbox mapping is dropped so markRows no longer reaches it.
								for (ProjectRowData row : selectedItems)
								{
									// Remove from table
									dataSource.deleteRow(row);

									// Update internal data structures
									itemIdCheckBoxMap.remove(row);
								}

								// Built before selectedItems is cleared, so the count and the
								// singular or plural word describe the rows just deleted.
								ExamineApp.get().showNotification(MessageFormat.format("{0} {1} {2}", I18nHelper.str("deleted"), selectedItems.size(), (selectedItems.size() == 1 ? I18nHelper.str("project2") : I18nHelper.str("projects1"))));

								selectedItems.clear();
							}
						}
					});
		}
	}

	public void selectAllRows()
	{
		markRows(true);
	}

	public void unselectAllRows()
	{
		markRows(false);
	}

	private void markRows(boolean isSelected)
	{
		Collection<ProjectRowData> rows = dataSource.getItemIds();

		// With no rows, the selection is left as it is and only the count is logged.
		if (rows != null && !rows.isEmpty())
		{
			if (isSelected)
			{
				// Selecting replaces the set with every row id, so three rows give a selection
				// size of 3.
				selectedItems.clear();
				selectedItems.addAll(rows);
			}
			else
			{
				selectedItems.clear();
			}

			for (ProjectRowData row : rows)
			{
				// Only rows whose cell has been generated have a checkbox here; any others pick up
				// their state from selectedItems when their cell is generated.
				CheckBox cb = itemIdCheckBoxMap.get(row);
				if (cb != null)
				{
					cb.setValue(isSelected);
				}
			}
		}

		log.debug(I18nHelper.str("num.selected.items"), selectedItems.size());
	}
}
