/*
 * Shows schedule results as a tree table over a SoapTestScheduleResultsContainer, with run rows at
 * the top level and scenario results beneath them. Setup adds two generated columns, a status icon
 * and a details link, then fixes the visible columns, headers and widths. loadResults and
 * deleteResults pass straight to the container, and expandAll or collapseAll set the collapsed
 * state of every item. A details click fires a DisplayExecutionResultEvent on the application
 * event router rather than opening a view itself.
 */
package com.branevel.examine.ui.tests.schedule.soap;

import com.branevel.examine.ExamineApp;
import com.branevel.examine.domain.i18n.I18nHelper;
import com.branevel.examine.domain.soap.scenario.SoapScenarioExecutionResult;
import com.branevel.examine.domain.tests.ExecutionResult;
import com.branevel.examine.domain.tests.ScheduleRunData;
import com.branevel.examine.domain.tests.TestScheduleInfo;
import com.branevel.examine.ui.tests.events.DisplayExecutionResultEvent;
import com.branevel.examine.ui.tests.schedule.ExecutionResultView;
import com.branevel.examine.ui.utils.LinkButton;
import com.branevel.examine.ui.utils.ResourceUtils;
import com.vaadin.addon.treetable.TreeTable;
import com.vaadin.data.Item;
import com.vaadin.ui.Button;
import com.vaadin.ui.Component;
import com.vaadin.ui.Embedded;
import com.vaadin.ui.Table;

import java.util.Collection;

public class SoapTestScheduleResultsTable extends TreeTable {

	public static final String ICON_SUCCESS = "/icons/success.png";
	public static final String ICON_FAIL = "/icons/fail.png";

	public static final String ICON_DETAILS = "/icons/details.gif";

	/**
	 * Created lazily by getContainer; the constructor's first call makes sure it exists before any
	 * column setup.
	 */
	SoapTestScheduleResultsContainer container = null;

	public SoapTestScheduleResultsTable() {
		super();
		// The data source must be set before setupTree, because the visible columns listed there
		// refer to the container's property ids.
		setContainerDataSource(getContainer());
		setupTree();
	}

	private void setupTree() {
		setWidth("100%");
		setStyleName("borderless");
		setPageLength(18);
		setSelectable(false);
		setColumnReorderingAllowed(true);

		// Generated columns are added before setVisibleColumns, since the view column has no
		// container property and would otherwise not be a known column id.
		addGeneratedColumns();
		setVisibleColumns(new Object[] { SoapTestScheduleResultsContainer.PROP_NAME,
				SoapTestScheduleResultsContainer.PROP_SERVICE, SoapTestScheduleResultsContainer.PROP_OP,
				SoapTestScheduleResultsContainer.PROP_BINDING, SoapTestScheduleResultsContainer.PROP_DURATION,
				SoapTestScheduleResultsContainer.PROP_START_TIME, SoapTestScheduleResultsContainer.PROP_END_TIME,
				SoapTestScheduleResultsContainer.PROP_STATUS, SoapTestScheduleResultsContainer.PROP_VIEW_RESULT });
		// Headers are matched to the visible columns by position, so both arrays must keep the
		// same nine entries in the same order.
		setColumnHeaders(new String[] { I18nHelper.str("name"), I18nHelper.str("service"), I18nHelper.str("operation"),
				I18nHelper.str("binding"), I18nHelper.str("duration"), I18nHelper.str("start"),
				I18nHelper.str("end"), I18nHelper.str("status"), I18nHelper.str("details") });

		setColWidths();
	}

	private void addGeneratedColumns() {
		addGeneratedColumn(SoapTestScheduleResultsContainer.PROP_VIEW_RESULT, new Table.ColumnGenerator() {
			@Override
			public Component generateCell(Table source, final Object itemId, final Object columnId) {
				Component comp = null;

				// Only SOAP result rows get a details link; run rows return null and so show an
				// empty cell.
				if (itemId instanceof SoapScenarioExecutionResult) {
					comp = new LinkButton("", ResourceUtils.getIcon(ICON_DETAILS), new Button.ClickListener() {

						public void buttonClick(Button.ClickEvent event) {
							SoapScenarioExecutionResult result = (SoapScenarioExecutionResult) itemId;
							String caption = "";
							// The caption joins the parent run's name and the scenario name, e.g.
							// run "Nightly" and scenario "Login" give "Nightly_Login"; with no run
							// parent it starts with just the underscore.
							Object parentId = getParent(itemId);
							if (parentId instanceof ScheduleRunData) {
								caption = ((ScheduleRunData) parentId).getName();
							}

							DisplayExecutionResultEvent evt = new DisplayExecutionResultEvent(caption + "_"
									+ result.getScenarioName(), new ExecutionResultView(), result);
							ExamineApp.get().getEventRouter().fire(evt);
						}
					});
				}

				return comp;
			}
		});

		// This generated column shares its id with the container's Boolean status property, so it
		// shows an icon in place of the raw value.
		addGeneratedColumn(SoapTestScheduleResultsContainer.PROP_STATUS, new Table.ColumnGenerator() {
			@Override
			public Component generateCell(Table source, Object itemId, Object columnId) {
				Component comp = null;

				if (itemId instanceof ExecutionResult) {
					Item item = getItem(itemId);
					// Only Boolean.TRUE counts as success; false or a null status shows the fail
					// icon.
					boolean isSuccess = Boolean.TRUE.equals(item.getItemProperty(columnId).getValue());

					comp = new Embedded("", isSuccess ? ResourceUtils.getIcon(ICON_SUCCESS)
							: ResourceUtils.getIcon(ICON_FAIL));
				}

				return comp;
			}
		});
	}

	private void setColWidths() {
		setColumnExpandRatio(SoapTestScheduleResultsContainer.PROP_NAME, 1.0F);
		setColumnWidth(SoapTestScheduleResultsContainer.PROP_SERVICE, 125);
		setColumnWidth(SoapTestScheduleResultsContainer.PROP_OP, 125);
		setColumnWidth(SoapTestScheduleResultsContainer.PROP_BINDING, 125);
		setColumnWidth(SoapTestScheduleResultsContainer.PROP_DURATION, 70);
		setColumnWidth(SoapTestScheduleResultsContainer.PROP_START_TIME, 200);
		setColumnWidth(SoapTestScheduleResultsContainer.PROP_END_TIME, 200);
		setColumnWidth(SoapTestScheduleResultsContainer.PROP_STATUS, 75);
		setColumnWidth(SoapTestScheduleResultsContainer.PROP_VIEW_RESULT, 50);
	}

	private SoapTestScheduleResultsContainer getContainer() {
		if (container == null) {
			container = new SoapTestScheduleResultsContainer();
		}

		return container;
	}

	public void expandAll() {
		setItemsCollapsed(false);
	}

	public void collapseAll() {
		setItemsCollapsed(true);
	}

	private void setItemsCollapsed(boolean isCollapsed) {
		// Walks every item id, leaves included, so one call sets all rows at once; with no items
		// nothing happens.
		Collection<?> itemIds = getItemIds();
		if (itemIds != null && !itemIds.isEmpty()) {
			for (Object itemId : itemIds) {
				setCollapsed(itemId, isCollapsed);
			}
		}
	}

	public void loadResults(TestScheduleInfo schInfo) {
		getContainer().loadData(schInfo);
	}

	public void deleteResults() {
		getContainer().removeAllItems();
	}

}
