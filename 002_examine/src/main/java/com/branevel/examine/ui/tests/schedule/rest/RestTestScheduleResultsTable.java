/*
 * Tree table that shows schedule runs as parents and their REST results as children, backed by a
 * single RestTestScheduleResultsContainer. Generated columns draw a success or fail icon for each
 * result and a details link button. The button fires DisplayExecutionResultEvent with the result
 * and a caption built from run and resource names. loadResults and deleteResults pass straight
 * through to the container, and expandAll and collapseAll toggle every item.
 */
package com.branevel.examine.ui.tests.schedule.rest;

import com.branevel.examine.ExamineApp;
import com.branevel.examine.domain.i18n.I18nHelper;
import com.branevel.examine.domain.rest.RestExecutionResult;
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

/**
 * Table that displays the results for a Test Schedule.
 */
public class RestTestScheduleResultsTable extends TreeTable {

	public static final String ICON_SUCCESS = "/icons/success.png";
	public static final String ICON_FAIL = "/icons/fail.png";
	public static final String ICON_DETAILS = "/icons/details.gif";
	

	/**
	 * Created lazily by getContainer, so the constructor and later loads share one instance.
	 */
	RestTestScheduleResultsContainer container = null;
	
	public RestTestScheduleResultsTable(){		
		// The container must be set before setupTree, because the visible column ids refer to its
		// properties.
		setContainerDataSource(getContainer());
		setupTree();
	}
	
	
	private void setupTree(){
		this.setWidth("100%");

		setStyleName("borderless");
		setPageLength(18);
		setSelectable(false);
		setColumnReorderingAllowed(true);		
		// Must precede setVisibleColumns, since the view column is not a container property and
		// Table rejects ids it knows neither as properties nor as generated columns.
		this.addGeneratedColumns();
		setVisibleColumns(new Object[]{RestTestScheduleResultsContainer.PROP_NAME, 
									   RestTestScheduleResultsContainer.PROP_RESOURCE_PATH,
									   RestTestScheduleResultsContainer.PROP_BASE_PATH,
									   RestTestScheduleResultsContainer.PROP_METHOD,
									   RestTestScheduleResultsContainer.PROP_DURATION,
									   RestTestScheduleResultsContainer.PROP_START_TIME,
									   RestTestScheduleResultsContainer.PROP_END_TIME,									   
									   RestTestScheduleResultsContainer.PROP_STATUS,
									   RestTestScheduleResultsContainer.PROP_VIEW_RESULT});
		
		// Headers pair with the visible columns by position, so both arrays must keep the same
		// order.
		setColumnHeaders(new String[]{I18nHelper.str("name"), 
									  I18nHelper.str("url"),
									  I18nHelper.str("base"),
									  I18nHelper.str("method"),
									  I18nHelper.str("duration"),
									  I18nHelper.str("start"),
									  I18nHelper.str("end"),
									  I18nHelper.str("status"),
									  I18nHelper.str("details")});	
		
		setColWidths();
	}
	
	private void addGeneratedColumns(){
		 
		this.addGeneratedColumn(RestTestScheduleResultsContainer.PROP_VIEW_RESULT, new Table.ColumnGenerator(){
			public Component generateCell(Table source, final Object itemId, final Object columnId) {
				// Run rows get a null cell, so only results show a details link.
				Component comp = null;
				if ( itemId instanceof RestExecutionResult ){					
					comp = new LinkButton("", 
										   ResourceUtils.getIcon(ICON_DETAILS), 
										   new Button.ClickListener(){
										   public void buttonClick(Button.ClickEvent event) {
											   RestExecutionResult result = (RestExecutionResult)itemId;											 
											   String caption = "";
											   // The parent is looked up at click time; for run
											   // "Run1" and resource "users" the caption is
											   // "Run1_users", and it starts with "_" if the parent
											   // is not a run.
											   Object parentId = getParent(itemId);
											   if ( parentId instanceof ScheduleRunData ){
												   caption = ((ScheduleRunData)parentId).getName();											   
											   }
											   
											   DisplayExecutionResultEvent evt = new DisplayExecutionResultEvent(caption + "_" + result.getResourceName(), new ExecutionResultView(), result);
											   ExamineApp.get().getEventRouter().fire(evt);
										   }
					});									 
				}
				return comp;
			}			
		});
			 
		this.addGeneratedColumn(RestTestScheduleResultsContainer.PROP_STATUS, new Table.ColumnGenerator(){

			public Component generateCell(Table source, Object itemId, Object columnId) {
				Component comp = null;
				if ( itemId instanceof ExecutionResult ){
					Item item = getItem(itemId);
					// Reads the stored Boolean; Boolean.TRUE.equals treats null as false, so a
					// missing status shows the fail icon.
					boolean isSuccess = Boolean.TRUE.equals(item.getItemProperty(columnId).getValue());
					comp = new Embedded("",  isSuccess ? ResourceUtils.getIcon(ICON_SUCCESS) : ResourceUtils.getIcon(ICON_FAIL));	
				}				
				return comp;
			}				
		});
	}
	
	private void setColWidths(){		
		// The name column takes whatever width the fixed-width columns leave.
		setColumnExpandRatio(RestTestScheduleResultsContainer.PROP_NAME, 1.0f);		
		setColumnWidth(RestTestScheduleResultsContainer.PROP_RESOURCE_PATH, 200);
		setColumnWidth(RestTestScheduleResultsContainer.PROP_METHOD, 50);		
		setColumnWidth(RestTestScheduleResultsContainer.PROP_BASE_PATH, 200);	
		setColumnWidth(RestTestScheduleResultsContainer.PROP_DURATION, 75);	
		setColumnWidth(RestTestScheduleResultsContainer.PROP_START_TIME, 200);
		setColumnWidth(RestTestScheduleResultsContainer.PROP_END_TIME, 200);
		setColumnWidth(RestTestScheduleResultsContainer.PROP_STATUS, 100);
		setColumnWidth(RestTestScheduleResultsContainer.PROP_VIEW_RESULT, 50);
	}
	
	private RestTestScheduleResultsContainer getContainer(){
		if( container == null ){
			container = new RestTestScheduleResultsContainer();			
		}
		
		return container;
	}
	
	public void expandAll(){
		setItemsCollapsed(false);
	}
	
	public void collapseAll(){
		setItemsCollapsed(true);
	}
	
	/**
	 * Applies the same state to every item id, leaves included, in one pass.
	 */
	private void setItemsCollapsed(boolean isCollapsed){
		Collection<?> itemIds = this.getItemIds();
		if ( itemIds != null && !itemIds.isEmpty() ){
			for( Object itemId : itemIds ){
				setCollapsed(itemId, isCollapsed);
			}		
		}
	}
	
	/**
	 * Replaces the tree contents with the given schedule's runs and results.
	 */
	public void loadResults(TestScheduleInfo schInfo){
		getContainer().loadData(schInfo);
	}
	
	public void deleteResults(){
		getContainer().removeAllItems();
	}
	
}
