/*
 * A Quartz job listener that sends test-suite notifications once a scheduled run has completed.
 * After each job it reads the suite id and schedule id from the merged job data map, then loads
 * the suite and its schedule info through TestSuiteManager, which it fetches from the Spring
 * context on every call. If the schedule is COMPLETED and not yet notified, it hands email and/or
 * IM notifiers to ThreadUtil as the suite's notification config asks, then marks the schedule
 * notified and saves it. A missing suite id, suite or schedule info is logged as an error; a suite
 * with no notification config is skipped silently.
 */
package com.branevel.examine.domain.tests.job;

import com.branevel.examine.config.ConfigUtil;
import com.branevel.examine.domain.i18n.I18nHelper;
import com.branevel.examine.domain.tests.ExecutionState;
import com.branevel.examine.domain.tests.TestScheduleInfo;
import com.branevel.examine.domain.tests.TestSuite;
import com.branevel.examine.domain.tests.TestSuiteManager;
import com.branevel.examine.domain.tests.TestSuiteNotificationConfig;
import com.branevel.examine.domain.utils.ThreadUtil;
import com.branevel.examine.ui.tests.TestSuiteUtil;

import org.quartz.JobDataMap;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.quartz.listeners.JobListenerSupport;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

public class TestSuiteNotificationListener extends JobListenerSupport {

	/**
	 * Injection is optional; getThreadUtil creates a plain ThreadUtil on first use when Spring
	 * supplies none.
	 */
	@Autowired(required=false) // may not be available, so auto detect
	ThreadUtil threadUtil;

	public static final Logger log = LoggerFactory.getLogger(TestSuiteNotificationListener.class);

	public String getName() {
		// Quartz registers this listener under its simple class name.
		return getClass().getSimpleName();
	}

	@Override
	public void jobWasExecuted(JobExecutionContext context, JobExecutionException jobException) {
		JobDataMap jobDataMap = context.getMergedJobDataMap();
		// The value is cast directly, so anything other than a Long under this key raises
		// ClassCastException.
		Long id = (Long)jobDataMap.get("testsuite.id");
		if (id != null) {
			TestSuite testSuite = TestSuiteUtil.getSuiteForId(id);
			if (testSuite != null) {
				TestSuiteNotificationConfig notificationCfg = testSuite.getNotificationConfig();
				if (notificationCfg != null) {
					Long schId = (Long)jobDataMap.get("test.schedule.id");
					// Reading the notified flag, setting it and saving run under this instance's
					// monitor, so two jobs of one schedule ending together on this listener cannot
					// both send.
					synchronized(this) {
						TestScheduleInfo schInfo = getTestScheduleInfo(schId);
						if (schInfo != null) {
							// Notifications go out only in the COMPLETED state with the flag still
							// false; any other combination just logs the state and run data size.
							if ((schInfo.getCurrentState() == ExecutionState.COMPLETED) && !(schInfo.isNotified())) {
								log.debug(I18nHelper.str("test.schedule.has.completed.execution.checking.to.see.if.any.notifications.should.be.sent"),
										schInfo.getScheduleName());
								if (notificationCfg.isSendMail()) {
									runNotifier(new EmailNotifier(testSuite, schInfo, new TestSuiteExecutionMessageProvider(schInfo)));								
								}
								if (notificationCfg.isSendIM()) {
									runNotifier(new JabberNotifier(testSuite, schInfo, new TestSuiteExecutionMessageProvider(schInfo)));								
								}
								// The flag is set once the notifiers are handed off, and saving it
								// makes later job runs of this schedule skip sending.
								schInfo.setNotified(true);
								saveTestSchedule(schInfo);
							} else {
								log.debug(I18nHelper.str("test.schedule.state.rundata.size"), 
								new Object[] {schInfo.getScheduleName(), schInfo.getCurrentState(), schInfo.getRunData().size()});
							}
						} else {
							log.error(I18nHelper.str("could.not.retrieve.testscheduleinfo.instance.with.id"), schId);																			
						}
					}
				}
			} else {
				log.error(I18nHelper.str("could.not.retrieve.testsuite.instance.for.given.id"), id);							
			}
		} else {
			log.error(I18nHelper.str("could.not.get.test.suite.id.from.job.data.map"));											
		}
	}
	
	private void runNotifier(Runnable runnable) {
		getThreadUtil().runTask(runnable);
	}
	
	private void saveTestSchedule(TestScheduleInfo schInfo) {
		getTestSuiteManager().saveTestScheduleInfo(schInfo);
	}
		
	private TestScheduleInfo getTestScheduleInfo(Long schId) {
		TestSuiteManager suiteMgr = getTestSuiteManager();
		return suiteMgr.getScheduleInfo(schId);
	}
	
	/**
	 * Protected and looked up anew on each call, so a subclass can supply a different manager.
	 */
	protected TestSuiteManager getTestSuiteManager() {
		return ConfigUtil.get().getBean(TestSuiteManager.class);
	}
	
	private ThreadUtil getThreadUtil() {
		if (threadUtil == null) { // auto detect if not found by spring
			threadUtil = new ThreadUtil();
		}
		return threadUtil;
	}
}
