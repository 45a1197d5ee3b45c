/*
 * Form that collects a schedule name, start and end date-time, repeat count and interval in
 * seconds, and builds a TestScheduleInfo from them for the new-schedule window through
 * IScheduleProvider. isValid checks only the required name field.
 */
package com.branevel.examine.ui.tests.schedule;

import com.branevel.examine.ExamineApp;
import com.branevel.examine.domain.i18n.I18nHelper;
import com.branevel.examine.domain.tests.TestScheduleInfo;
import com.branevel.examine.ui.utils.datetime.DateTimeRow;
import com.vaadin.ui.FormLayout;
import com.vaadin.ui.TextField;

import java.util.Date;

import org.apache.commons.lang.StringUtils;

/**
 * Fields for entering schedule information.
 */
class SimpleScheduleFields extends FormLayout implements IScheduleProvider {

	TextField tfName;
	DateTimeRow start;
	DateTimeRow end;
	TextField count;
	TextField interval;
	
	/**
	 * Shown both as the field's required error and as a warning popup.
	 */
	public static final String NAME_REQD_ERR = I18nHelper.str("please.enter.a.unique.schedule.name1");
	
	SimpleScheduleFields(){
		setSizeFull();
		setSpacing(true);
		tfName = new TextField(I18nHelper.str("name"));
		start = new DateTimeRow(I18nHelper.str("start.date")); 
		end = new DateTimeRow(I18nHelper.str("end.date"));
		count = new TextField(I18nHelper.str("repeat.count"));
		interval = new TextField(I18nHelper.str("interval.secs"));
		
		addComponent(tfName);		
		addComponent(start);
		addComponent(end);
		addComponent(count);
		addComponent(interval);
		
		tfName.setRequired(true);
		tfName.focus();
	}

	@Override
	public TestScheduleInfo getSchedule() {
		// Defaults are kept when parsing fails: an empty, null or non-numeric field, such as
		// "abc", gives an interval of 1 and a repeat count of 0.
		int delay = 1, rptCount = 0;
		try {
			delay = Integer.parseInt((String)interval.getValue());
		}catch(NumberFormatException e){}
		
		try {
			rptCount = Integer.parseInt((String)count.getValue());
		}catch(NumberFormatException e){}
		
		String name = (String)tfName.getValue();
		// Schedules are grouped under the current user's name.
		String groupName = ExamineApp.currentUser();
		
		TestScheduleInfo scheduleInfo = new TestScheduleInfo(name, groupName, rptCount, delay);
		
		Date startDate = start.getDate();
		scheduleInfo.setStartTime(startDate);
		
		// The end time is set only when the end row has text; otherwise it stays as the
		// constructor left it.
		if ( StringUtils.isNotEmpty(end.getDateString()) )
			scheduleInfo.setEndTime(end.getDate());
		
		NewScheduleWindow.logger.debug(I18nHelper.str("user.created.new.test.schedule") + scheduleInfo.toString());
		return scheduleInfo;
	}

	@Override
	public boolean isValid() {
		// A required text field is invalid when empty, so a blank name blocks creation.
		if ( !tfName.isValid() ){
			tfName.setRequiredError(NAME_REQD_ERR);
			ExamineApp.get().showWarning(NAME_REQD_ERR);
			return false;
		}
		return true;	
	}

}
