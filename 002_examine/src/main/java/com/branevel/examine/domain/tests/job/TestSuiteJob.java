/*
 * Quartz job that runs every test case of one test suite through a TestSuiteCompletionService and
 * records the outcome as a new run on the suite's schedule. execute reads the suite id and the
 * schedule id from the merged job data map and submits the cases. It then blocks on each Future
 * and passes the collected results to updateTestSchedule, which appends a ScheduleRunData, decides
 * whether the schedule is finished and saves it. interrupt cancels the submitted futures, so their
 * gets fail and those results are skipped.
 */
package com.branevel.examine.domain.tests.job;

import com.branevel.examine.config.ConfigUtil;
import com.branevel.examine.domain.i18n.I18nHelper;
import com.branevel.examine.domain.tests.ExecutionResult;
import com.branevel.examine.domain.tests.ExecutionState;
import com.branevel.examine.domain.tests.ScheduleRunData;
import com.branevel.examine.domain.tests.TestCase;
import com.branevel.examine.domain.tests.TestScheduleInfo;
import com.branevel.examine.domain.tests.TestSuite;
import com.branevel.examine.domain.tests.TestSuiteManager;
import com.branevel.examine.domain.tests.TriggerType;
import com.branevel.examine.domain.users.UserUtils;
import com.branevel.examine.ui.tests.TestSuiteUtil;

import java.text.MessageFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorCompletionService;
import java.util.concurrent.Future;

import org.quartz.InterruptableJob;
import org.quartz.JobDataMap;
import org.quartz.JobDetail;
import org.quartz.JobExecutionContext;
import org.quartz.Trigger;
import org.quartz.UnableToInterruptJobException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This job implementation uses the {@link TestSuiteCompletionService} to execute all test cases of a test suite asynchronously.
 * 
 * Once all test cases complete running, their results are added as a new run to the
 * {@link TestScheduleInfo#getRunData()}
 * 
 */
public class TestSuiteJob implements InterruptableJob {
    private static final Logger logger = LoggerFactory.getLogger(TestSuiteJob.class);
    /**
     * Fetched from ConfigUtil when the job object is created; the same service instance submits
     * the tasks, supplies their futures and cancels them.
     */
    private TestSuiteCompletionService completionService = ConfigUtil.get().getBean(TestSuiteCompletionService.class);

    public void interrupt() throws UnableToInterruptJobException {
        logger.debug(I18nHelper.str("interrupting.testsuitejob"));
        completionService.cancel();
    }

    public void execute(JobExecutionContext context) {
        try {
            JobDetail jobDetail = context.getJobDetail();
            String jobName = jobDetail.getKey().getName();
            logger.debug(I18nHelper.str("starting.job.0.at.1", jobName, new Date()));
            JobDataMap params = context.getMergedJobDataMap();
            // Stores the completion service in this execution's merged map under the
            // ExecutorCompletionService class name, where code holding the context can find it.
            params.put(ExecutorCompletionService.class.getName(), completionService);
            // The suite id comes from the JobDetail's map, put there by
            // TestSuiteJobsService.createTestSuiteJob, while the schedule id below comes from the
            // trigger's map, set in addScheduleToJob; the merged map holds both.
            Long suiteId = (Long) params.get("testsuite.id");
            if (suiteId != null) {
                TestSuite testSuite = TestSuiteUtil.getSuiteForId(suiteId);
                if (testSuite != null) {
                    Set<TestCase> testsToRun = testSuite.getTestCases();
                    // The suite owner is set as run-as user before any test case is submitted.
                    UserUtils.setRunAsUser(testSuite.getUsername());
                    runTestCases(testsToRun);
                    Long schId = (Long) params.get("test.schedule.id");
                    updateResults(schId, context);
                } else {
                    logger.error(I18nHelper.str("could.not.find.testsuite.instance.for.given.suite.id"), suiteId);
                }
            } else {
                logger.error(I18nHelper.str("could.not.get.test.suite.id.from.job.data.map.unable.to.execute.testsuitejob"));
            }
        } catch (Exception e) {
            logger.error(I18nHelper.str("error.executing.job"), e);
            String err = I18nHelper.str("error.executing.testsuite.as.a.scheduled.job");
            throw new RuntimeException(err, e);
        }

    }

    private void updateResults(Long schId, JobExecutionContext context) {
        Set<ExecutionResult> results = getExecutionResults();
        updateTestSchedule(schId, results, context);
    }

    private void updateTestSchedule(Long schId, Set<ExecutionResult> results, JobExecutionContext context) {
        // Locking on the class keeps concurrent runs of this job in the same JVM from interleaving
        // the read, append and save of a schedule.
        synchronized (TestSuiteJob.class) {
            TestScheduleInfo schInfo = getSchedule(schId);
            // Run numbers start at 1, so a schedule with two stored runs gets run number 3.
            int numExec = schInfo.getRunData().size() + 1;
            ScheduleRunData runData = new ScheduleRunData(numExec);
            runData.addAll(results);
            schInfo.getRunData().add(runData);
            if (schInfo.getTriggerType() == TriggerType.SIMPLE) {
                // For a SIMPLE trigger the first firing is not a repeat, so there are repeatCount
                // + 1 runs in all: with repeatCount 2, the third run marks the schedule COMPLETED.
                if (numExec == schInfo.getRepeatCount() + 1) {
                    setCompletedState(schInfo);
                } else {
                    schInfo.setCurrentState(ExecutionState.RUNNING);
                }
            } else {
                Trigger trigger = context.getTrigger();
                Date nextFireTime = trigger.getNextFireTime();
                // For other trigger types the schedule is finished once Quartz reports no further
                // fire time for the trigger.
                if (nextFireTime == null) {
                    setCompletedState(schInfo);
                } else {
                    schInfo.setCurrentState(ExecutionState.RUNNING);
                }
            }
            logger.trace(MessageFormat.format(I18nHelper.str("saving.0.results.for.schedule.1.job.executed.2.times.current.state.3"),
                    results.size(), schInfo.getScheduleName(), numExec, schInfo.getCurrentState()));
            TestSuiteUtil.getTestSuiteManager().saveTestScheduleInfo(schInfo);
        }
    }

    private void setCompletedState(TestScheduleInfo schInfo) {
        schInfo.setCurrentState(ExecutionState.COMPLETED);
        // An end time already stored on the schedule is kept.
        if (schInfo.getEndTime() == null) {
            schInfo.setEndTime(new Date());
        }
    }

    private Set<ExecutionResult> getExecutionResults() {
        // A HashSet, so results equal to each other collapse into one entry.
        Set<ExecutionResult> results = new HashSet<ExecutionResult>();
        List<Future<ExecutionResult>> futures = completionService.getFutures();
        for (Future<ExecutionResult> f : futures) {
            try {
                // get blocks until the task ends, so this loop returns only after every submitted
                // task has finished, failed or been cancelled; failures are logged and their
                // results left out.
                ExecutionResult result = f.get();
                if (result != null) {
                    logger.info(I18nHelper.str("received.execution.result.from.future"));
                    results.add(result);
                }
            } catch (Exception e) {
                logger.error(I18nHelper.str("error.occurred.when.getting.execution.result"), e);
            }
        }
        return results;
    }

    private void runTestCases(Set<TestCase> testCases) {
        completionService.execute(testCases);
    }

    private TestScheduleInfo getSchedule(Long schId) {
        TestScheduleInfo schInfo = null;
        // Returns null when the id is null, when no TestSuiteManager is available or when no
        // schedule has that id.
        if (schId != null) {
            logger.debug(I18nHelper.str("getting.schedule.info.with.id.0", schId));
            TestSuiteManager tsMgr = TestSuiteUtil.getTestSuiteManager();
            if (tsMgr != null) {
                schInfo = tsMgr.getScheduleInfo(schId);
                if (schInfo != null) {
                    logger.debug(I18nHelper.str("retrieved.testscheduleinfo.with.id.0.data.1", schId, schInfo.toString()));
                } else {
                    logger.error(I18nHelper.str("could.not.find.a.testscheduleinfo.with.id.0", schId));
                }
            }
        }
        return schInfo;
    }

}
