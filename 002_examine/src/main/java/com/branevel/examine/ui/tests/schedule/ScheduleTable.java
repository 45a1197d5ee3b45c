/*
 * Lists the schedules of one test suite in a multi-select table and lets the user add, delete,
 * pause and resume them. loadData sets the suite id, and addSchedule and deleteSelectedSchedules
 * then use it, so loadData must run first. Rows are the TestScheduleInfo beans themselves. That is
 * why generated columns cast the item id, and why the selected value is a collection of beans.
 * Start and end dates show as formatted labels and the current state shows as an icon. Clicking a
 * row fires TestScheduleResultsDisplayEvent so a results viewer can show that schedule. Deleting
 * fires ScheduleDeletedEvent once the rows are gone.
 */
package com.branevel.examine.ui.tests.schedule;

import com.branevel.examine.ExamineApp;
import com.branevel.examine.config.ConfigUtil;
import com.branevel.examine.domain.i18n.I18nHelper;
import com.branevel.examine.domain.jobs.SchedulerManager;
import com.branevel.examine.domain.tests.ExecutionState;
import com.branevel.examine.domain.tests.TestScheduleInfo;
import com.branevel.examine.domain.tests.TestSuite;
import com.branevel.examine.domain.tests.TestSuiteManager;
import com.branevel.examine.domain.utils.CalendarUtil;
import com.branevel.examine.domain.utils.CastUtils;
import com.branevel.examine.ui.tests.TestSuiteUtil;
import com.branevel.examine.ui.tests.events.ScheduleDeletedEvent;
import com.branevel.examine.ui.tests.events.TestScheduleResultsDisplayEvent;
import com.branevel.examine.ui.utils.ResourceUtils;
import com.vaadin.data.util.BeanItemContainer;
import com.vaadin.event.ItemClickEvent;
import com.vaadin.ui.Component;
import com.vaadin.ui.Embedded;
import com.vaadin.ui.Label;
import com.vaadin.ui.Table;

import java.util.Collection;
import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.vaadin.dialogs.ConfirmDialog;

/**
 * Table that displays the schedules for a suite.
 */
public class ScheduleTable extends Table {

	/**
	 * Shared with the inner click listener, which logs each selected schedule.
	 */
	public static final Logger logger = LoggerFactory.getLogger(ScheduleTable.class);
	
	public static final String ICON_PENDING = "/icons/waiting.gif";
	public static final String ICON_RUNNING = "/icons/hourglass.png";
	public static final String ICON_COMPLETED = "/icons/complete_status.gif";
	public static final String ICON_PAUSE = "/icons/pause-status.png";
	
	/**
	 * Bean container whose item ids are the TestScheduleInfo objects, so getValue and the column
	 * generators deal directly in beans.
	 */
	ScheduleDS datasource ;
	
	public static final String CONFIRM_MSG = I18nHelper.str("confirm.delete.schedules");
		
	/**
	 * Suite most recently passed to loadData; null until then, and passed to the suite manager
	 * when schedules are added or deleted.
	 */
	Long suiteId;
	
	public ScheduleTable(){
		setWidth("100%");
		setPageLength(10);
		setStyleName("borderless");
		setImmediate(true);
		setSelectable(true);
		// With multi-select on, getValue returns a collection of beans, which the delete, pause
		// and resume methods cast and iterate.
		setMultiSelect(true);
		setColumnCollapsingAllowed(true);
		datasource = new ScheduleDS();
		setContainerDataSource(datasource);
		// The header array below must follow this same column order; startTime and endTime are
		// then replaced by generated columns of the same id.
		setVisibleColumns(new Object[]{"scheduleName", "startTime", "endTime", "repeatCount", "repeatInterval", "cronExpression"});
		setColumnHeaders(new String[]{"Name", I18nHelper.str("start"), I18nHelper.str("end"), I18nHelper.str("repeat"), I18nHelper.str("interval"), I18nHelper.str("cron.expression")});
		
		// A generated column with an existing property id overrides that property's raw Date
		// display with a formatted label.
		addGeneratedColumn("startTime",new Table.ColumnGenerator() {
			@Override
			public Component generateCell(Table source, Object itemId,
					Object columnId) {
				Date startTime = ((TestScheduleInfo)itemId).getStartTime();
				return new Label(CalendarUtil.getFormattedDate(startTime));
			}
		});
		
		addGeneratedColumn("endTime", new Table.ColumnGenerator() {
			@Override
			public Component generateCell(Table source, Object itemId,
					Object columnId) {
				Date endTime = ((TestScheduleInfo)itemId).getEndTime();
				return new Label(CalendarUtil.getFormattedDate(endTime));
			}
		});
		
		addStatusColumn();
		
		// Item clicks, not selection changes, drive the results display.
		addListener(new ScheduleSelectedListener());
		
		// Widths are in pixels; the name column has no fixed width.
		setColumnWidth("startTime", 200);
		setColumnWidth("endTime", 200);
		setColumnWidth("repeatCount", 75);
		setColumnWidth("repeatInterval", 75);
		setColumnWidth("cronExpression", 250);
		setColumnWidth("currentState", 150);
	}

	private void addStatusColumn(){
		addGeneratedColumn("currentState",new Table.ColumnGenerator() {
			@Override
			public Component generateCell(Table source, Object itemId,
					Object columnId) {
				// Starts as an empty label, so item ids that are not schedules, and states outside
				// the four cases, show a blank cell.
				Component c = new Label("");
				if ( itemId instanceof TestScheduleInfo ){
					ExecutionState state = ((TestScheduleInfo)itemId).getCurrentState();
					switch ( state ){
					case PENDING:
						c = new Embedded("", ResourceUtils.getIcon(ICON_PENDING));
						break;
					case RUNNING:
						c = new Embedded("", ResourceUtils.getIcon(ICON_RUNNING));
						break;
					case COMPLETED:
						c = new Embedded("", ResourceUtils.getIcon(ICON_COMPLETED));
						break;
					case PAUSED:
						c = new Embedded("", ResourceUtils.getIcon(ICON_PAUSE));
						break;
					}
				}
				return c;
			}
		});
	}

	void loadData(Long suiteId){	
		// Computed before suiteId is overwritten, since it compares against the previous id:
		// loading 5 after 5 gives true, and loading 5 after null or 4 gives false.
		boolean sameSuite = suiteId != null && suiteId.equals(this.suiteId);
		this.suiteId = suiteId;
		
		// If no suite is found, suiteId is still updated but the old rows stay in the table.
		TestSuite suite = TestSuiteUtil.getSuiteForId(suiteId);
		if ( suite != null ){			
			// Clears the previous suite's rows so they do not mix with this suite's schedules. The
			// selection is kept only when the same suite is reloaded (schedules are equal by id), so an
			// auto refresh does not drop it.
			Object selected = sameSuite ? getValue() : null;
			removeAllItems();
			datasource.loadData(suite.getSchedules());
			// With a null value this clears the selection.
			setValue(selected);
		}		
	}
	
	/**
	 * Saves to the suite manager first, then adds the bean to the container so the row appears
	 * without a reload; a null info is ignored.
	 */
	void addSchedule(TestScheduleInfo info){
		if ( info != null ){
			TestSuiteUtil.getTestSuiteManager().addScheduleToTestSuite(suiteId, info);
			datasource.addBean(info);
		}
	}
	
	void deleteSelectedSchedules(){
		// In multi-select mode the value is the collection of selected beans. A null or empty value
		// skips the confirmation dialog.
		final Collection<TestScheduleInfo> itemIds = CastUtils.cast((Collection) this.getValue());
		if ( itemIds != null && !itemIds.isEmpty() ){
			// The dialog does not block, so deletion happens in the listener using the captured
			// itemIds; cancelling leaves everything unchanged.
			ConfirmDialog.show(ExamineApp.get().getMainWindow(), CONFIRM_MSG, new ConfirmDialog.Listener(){
				public void onClose(ConfirmDialog dlg) {
					if ( dlg.isConfirmed() ){			
						for( TestScheduleInfo scheduleInfo : itemIds ){													
							// Each schedule is deleted through the manager before its row is
							// removed from the table.
							TestSuiteUtil.getTestSuiteManager().deleteTestSchedule(suiteId, scheduleInfo);
							removeItem(scheduleInfo);
						}
						// Fired once after the whole loop; RestTestScheduleResultsView subscribes
						// and clears its results table.
						ExamineApp.get().getEventRouter().fire(new ScheduleDeletedEvent());														
					}
				}				
			});			
		}
	}
	
	/**
	 * For each selected schedule, pauses its trigger by schedule name and trigger group, then
	 * stores PAUSED; the tray message reports how many were selected.
	 */
	public void pauseSelectedSchedules(){
		Collection<TestScheduleInfo> itemIds = CastUtils.cast((Collection) this.getValue());
		if ( itemIds != null && !itemIds.isEmpty() ){
			
			SchedulerManager schMgr = getSchedulerManager();
			for( TestScheduleInfo scheduleInfo : itemIds ){													
				schMgr.pauseTrigger(scheduleInfo.getScheduleName(), scheduleInfo.getTriggerGroupName());
				updateTestScheduleInfo(scheduleInfo.getId(), ExecutionState.PAUSED);
			}
			ExamineApp.get().showTrayMessage(I18nHelper.str("paused.0.schedules", itemIds.size()));
		}
	}
	
	
	/**
	 * Reloads the schedule by id from the manager rather than changing the selected bean, then
	 * saves that copy with the new state.
	 */
	private void updateTestScheduleInfo(Long id, ExecutionState state){
		TestSuiteManager tsMgr = TestSuiteUtil.getTestSuiteManager();
		TestScheduleInfo schInfo = tsMgr.getScheduleInfo(id);
		schInfo.setCurrentState(state);
		tsMgr.saveTestScheduleInfo(schInfo);
	}
	
	
	/**
	 * Mirrors pause: resumes each trigger and stores RUNNING.
	 */
	public void resumeSelectedSchedules(){
		Collection<TestScheduleInfo> itemIds = CastUtils.cast((Collection) this.getValue());
		if ( itemIds != null && !itemIds.isEmpty() ){
			
			SchedulerManager schMgr = getSchedulerManager();
			for( TestScheduleInfo scheduleInfo : itemIds ){													
				schMgr.resumeTrigger(scheduleInfo.getScheduleName(), scheduleInfo.getTriggerGroupName());
				updateTestScheduleInfo(scheduleInfo.getId(), ExecutionState.RUNNING);				
			}
			ExamineApp.get().showTrayMessage(I18nHelper.str("resumed.0.schedules", itemIds.size()));
		}
	}
	
	/**
	 * Looks up the scheduler from the configuration context on every call.
	 */
	private SchedulerManager getSchedulerManager(){
		return ConfigUtil.get().getBean(SchedulerManager.class);
	}
	
	class ScheduleDS extends BeanItemContainer<TestScheduleInfo>{
		
		public ScheduleDS(){
			super(TestScheduleInfo.class);
		}
		
		/**
		 * Appends each schedule; a null collection adds nothing, and loadData in the table clears
		 * old rows before calling this.
		 */
		void loadData(Collection<TestScheduleInfo> schedules){
			if( schedules != null ){
				for( TestScheduleInfo sch : schedules ){
					addBean(sch);
				}
			}
		}
	}
	
	class ScheduleSelectedListener implements ItemClickEvent.ItemClickListener {

		/**
		 * Ids that are not schedules are ignored; every click on a schedule fires a new display
		 * event.
		 */
		public void itemClick(ItemClickEvent event) {
			Object o = event.getItemId();
			if ( o instanceof TestScheduleInfo ){
				TestScheduleInfo schInfo = (TestScheduleInfo)o;
				
				logger.debug(I18nHelper.str("selected.schedule.info.0", schInfo.getScheduleName()));
				TestScheduleResultsDisplayEvent evt = new TestScheduleResultsDisplayEvent();
				evt.setInfo(schInfo);
				ExamineApp.get().getEventRouter().fire(evt);
			}			
		}
		
	}
}
