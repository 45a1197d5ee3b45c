/*
 * Registers test suites and their schedules with the scheduler through SchedulerManager. Each
 * suite maps to one durable TestSuiteJob keyed by the suite name, with the current user as group,
 * and that job is created with the suite's first schedule. Each TestScheduleInfo then adds its own
 * trigger for that job, carrying the schedule id that TestSuiteJob reads back. setSchedulerManager
 * has to be called before any other method.
 */
package com.branevel.examine.domain.tests.job;

import com.branevel.examine.ExamineApp;
import com.branevel.examine.domain.i18n.I18nHelper;
import com.branevel.examine.domain.jobs.SchedulerManager;
import com.branevel.examine.domain.tests.TestScheduleInfo;
import com.branevel.examine.domain.tests.TestSuite;

import java.text.MessageFormat;
import java.util.Date;

import org.quartz.JobBuilder;
import org.quartz.JobDetail;
import org.quartz.JobKey;
import org.quartz.JobListener;
import org.quartz.Trigger;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TestSuiteJobsService {
    public static final Logger logger = LoggerFactory.getLogger(TestSuiteJobsService.class);
    SchedulerManager schedulerManager;

    protected String getUser() {
        return ExamineApp.currentUser();
    }

    public Date addScheduleToJob(TestSuite suite, TestScheduleInfo schInfo) {
        Date scheduledDate = null;
        String jobName = suite.getName();
        String groupName = getUser();
        // A second schedule for the same suite and user reuses the stored job, so all schedules of
        // a suite fire the same job with different triggers.
        JobDetail jobDetail = schedulerManager.getJob(new JobKey(jobName, groupName));
        if (jobDetail == null) {
            jobDetail = createTestSuiteJob(jobName, groupName, suite.getId());
            schedulerManager.addJob(jobDetail, false);
        } else {
            logger.debug(MessageFormat.format(I18nHelper.str("found.existing.job.with.name.0.and.group.1"), jobName, groupName));
        }

        Trigger trigger = schInfo.buildTrigger(jobName, groupName);
        logger.debug(MessageFormat.format(I18nHelper.str("created.new.trigger.with.info.0"), trigger.toString()));
        trigger.getJobDataMap().put("test.schedule.id", schInfo.getId());
        scheduledDate = schedulerManager.scheduleTrigger(trigger);
        logger.debug(I18nHelper.str("trigger.is.scheduled.to.fire.at"), scheduledDate);
        return scheduledDate;
    }

    protected JobDetail createTestSuiteJob(String jobName, String groupName, Long suiteId) {
        // storeDurably keeps the job in Quartz when it has no triggers left, and requestRecovery
        // asks Quartz to re-run it if the scheduler stops during an execution.
        JobDetail jobDetail = JobBuilder.newJob(TestSuiteJob.class).withIdentity(jobName, groupName).storeDurably().requestRecovery()
                .build();
        jobDetail.getJobDataMap().put("testsuite.id", suiteId);
        logger.debug(MessageFormat.format(I18nHelper.str("created.new.jobdetail.with.name.0.and.group.1"), jobName, groupName));
        return jobDetail;
    }

    public void addJobListener(JobListener listener) {
        schedulerManager.addJobListener(listener);
    }

    public void deleteTestSuiteJob(TestSuite suite) {
        String jobName = suite.getName();
        // The group is the current user, so only the job stored with this suite name under the
        // caller's group is deleted.
        String groupName = getUser();
        logger.debug(MessageFormat.format(I18nHelper.str("deleting.job.0.in.group.1.from.the.scheduler"), jobName, groupName));
        schedulerManager.deleteJob(jobName, groupName);
    }

    public void deleteTestScheduleTrigger(String scheduleName, String groupName) {
        schedulerManager.deleteTrigger(scheduleName, groupName);
        logger.debug(MessageFormat.format(I18nHelper.str("deleted.schedule.with.name.0.from.group.1"), scheduleName, groupName));
    }

    public void setSchedulerManager(SchedulerManager schedulerManager) {
        this.schedulerManager = schedulerManager;
    }
}
