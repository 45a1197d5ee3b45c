package com.branevel.examine.domain.tests;

import com.branevel.examine.ExamineApp;
import com.branevel.examine.domain.dao.TestScheduleInfoDao;
import com.branevel.examine.domain.dao.TestSuiteDao;
import com.branevel.examine.domain.exceptions.DuplicateTestSuiteException;
import com.branevel.examine.domain.i18n.I18nHelper;
import com.branevel.examine.domain.projects.Project;
import com.branevel.examine.domain.tests.job.TestSuiteJobsService;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.transaction.annotation.Transactional;

/**
 * Class to manage test suites and manipulate them.
 */
@Transactional
public class TestSuiteManager {

    public static final Logger logger =
          LoggerFactory.getLogger(TestSuiteManager.class);


    @Autowired
    TestSuiteDao suiteDao;

    @Autowired
    TestScheduleInfoDao scheduleDao;

    @Autowired
    TestSuiteJobsService jobsService;

    /**
     * Creates a new test suite.
     *
     * @param suiteName
     */
    public TestSuite createTestSuite(String suiteName, TestSuiteType type) {

        // Suite names are unique per user only, since this lookup is scoped to the current user. A
        // match throws DuplicateTestSuiteException.
        TestSuite ts = getTestSuite(suiteName);

        if (ts != null) throw new DuplicateTestSuiteException(suiteName);

        ts = new TestSuite(suiteName, type);
        ts.setUsername(getUser());

        return saveTestSuite(ts);

    }

    /**
     * A null suite is returned as null without touching the database.
     */
    public TestSuite saveTestSuite(TestSuite suite) {
        TestSuite ts = suite;

        if (suite != null) {
            Long id = suite.getId();
            if (id != null) suiteDao.readByPrimaryKey(id);

            // Callers must use the returned instance rather than the argument.
            ts = suiteDao.saveAndFlush(suite);
        }

        return ts;

    }

    public TestSuite addTestCase(Long suiteId, TestCase testCase) {
        // An unknown id returns null and nothing is saved.
        TestSuite testSuite = getTestSuite(suiteId);
        if (testSuite != null) {
            testSuite.addTestCase(testCase);
            testSuite = suiteDao.saveAndFlush(testSuite);
        }
        return testSuite;

    }

    public TestSuite removeTestCases(Long suiteId, Collection<TestCase> testCases) {
        TestSuite testSuite = getTestSuite(suiteId);
        if (testSuite != null && testCases != null) {
            testSuite.removeTestCases(testCases);
            testSuite = suiteDao.saveAndFlush(testSuite);
        }

        return testSuite;
    }

    /**
     * Removes the testcase from all suites related to this
     *
     * @param testCase
     * @param suites
     */
    public void removeTestCaseFromTestSuite(TestCase testCase, Collection<TestSuite> suites) {
        // Suites change only when the test case has a project. suites must not be null.
        Project project = testCase.getProject();
        if (project != null) {

            for (TestSuite suite : suites) {

                logger.debug(I18nHelper.str("removing.testcase.from.testsuite"), testCase.getName(), suite.getName());

                // Removes only the link; the test case itself stays.
                suite.getTestCases().remove(testCase);

                //persist changes
                saveTestSuite(suite);
            }

        }
    }

    /**
     * Takes every test case of the project out of its owner's suites, so the project can be
     * deleted.
     */
    public void removeProjectFromTestSuites(Project project) {
        for (TestSuite suite : getTestSuitesForUser(project.getProjectDetail().getOwner())) {
            for (TestCase testCase : new ArrayList<TestCase>(suite.getTestCases())) {
                if (project.equals(testCase.getProject())) {
                    removeTestCaseFromTestSuite(testCase, Collections.singletonList(suite));
                }
            }
        }
    }

    /**
     * Gets the testsuite by its id.
     *
     * @param id
     */
    public TestSuite getTestSuite(Long id) {
        return suiteDao.readByPrimaryKey(id);
    }

    /**
     * Gets a testsuite by its name.
     *
     * @param suiteName
     * @return null if testsuite was not found
     */
    public TestSuite getTestSuite(String suiteName) {

        // Scoped to the current user, so another user's suite with the same name is not found.
        return suiteDao.findByNameAndUsername(suiteName, getUser());
    }

    public List<TestSuite> getTestSuitesForUser(String user) {
        return suiteDao.findByUsername(user);
    }

    /**
     * Deletes the testsuites from the database
     *
     * @param suites
     */
    public void deleteTestSuites(List<TestSuite> suites) {

        // A null list is ignored. Every suite in the list needs an id.
        if (suites != null) {
            logger.debug(MessageFormat.format(I18nHelper.str("deleting.0.testsuite.s.from.db"), suites.size()));

            for (TestSuite suite : suites) {

                //make sure it's a managed or proxy entity
                TestSuite ts = suiteDao.readByPrimaryKey(suite.getId());

                deleteTestSuite(ts);
            }
        }
    }

    /**
     * Delete the specified test suite.
     *
     * @param suite
     */
    public void deleteTestSuite(TestSuite suite) {

        // The Quartz job is removed before the database rows.
        if (suite != null) {
            logger.debug(MessageFormat.format(I18nHelper.str("deleting.testsuite.0.its.schedule.info.and.results"), suite.getName()));

            //perform quartz job deletion
            jobsService.deleteTestSuiteJob(suite);

            //perform hibernate test suite deletion
            //need to get a managed entity for this suite
            suite = suiteDao.readByPrimaryKey(suite.getId());
            // Cascades remove the suite's schedules, their run data and its notification settings.
            // Shared test cases lose only the link.
            suiteDao.delete(suite);
            suiteDao.flush();
        }
    }

    /**
     * Deletes the test schedule info from the test suite
     *
     * @param testSuiteId the id of the test suite
     * @param scheduleInfo
     */
    public void deleteTestSchedule(Long testSuiteId, TestScheduleInfo scheduleInfo) {
        // The suite must exist, or the next line fails. Removal matches by equals, and
        // orphanRemoval deletes the schedule row on save.
        TestSuite suite = suiteDao.readByPrimaryKey(testSuiteId);
        suite.getSchedules().remove(scheduleInfo);
        suite = saveTestSuite(suite);
        
        //remove quartz trigger
        String triggerName = scheduleInfo.getScheduleName();
        String groupName = scheduleInfo.getTriggerGroupName();

        // The trigger key comes from the passed object, so its name and group must match the
        // registered trigger.
        jobsService.deleteTestScheduleTrigger(triggerName, groupName);

    }

    /**
     * Associate a new or updated schedule to an existing test suite.
     *
     * @param suiteId id of the test suite to be associated.
     * @param schInfo the schedule info to be stored.
     * @return null if schInfo is null, otherwise the current test suite
     */
    public TestSuite addScheduleToTestSuite(Long suiteId, TestScheduleInfo schInfo) {
        TestSuite suite = null;

        // The suite id must exist. The schedule is saved, linked and flushed with the suite before
        // Quartz is told, so the job is given a stored schedule with an id.
        if (schInfo != null) {

            //retrieve the associated test suite
            suite = suiteDao.readByPrimaryKey(suiteId);

            //save the schedule info
            schInfo = scheduleDao.save(schInfo);

            //add this schedule to the suite
            suite.addSchedule(schInfo);
            suite.setDateModified(new Date());

            //save
            suite = suiteDao.saveAndFlush(suite);

            logger.debug(MessageFormat.format(I18nHelper.str("saved.schedule.with.name.0.id.1.and.group.2.to.db"), schInfo.getScheduleName(), schInfo.getId(), suite.getName()));

            //add the schedule to the quartz job instance
            jobsService.addScheduleToJob(suite, schInfo);

        }

        return suite;

    }


    /**
     * Retrieves the TestScheduleInfo by id.
     *
     * @param id the primary key id.
     * @return null if it was not found.
     */
    public TestScheduleInfo getScheduleInfo(Long id) {
        return scheduleDao.readByPrimaryKey(id);
    }


    /**
     * Store the TestScheduleInfo in the Database.
     *
     * @param schInfo
     */
    public TestScheduleInfo saveTestScheduleInfo(TestScheduleInfo schInfo) {

        // A null schInfo throws NullPointerException.
        if (schInfo.getId() != null) scheduleDao.readByPrimaryKey(schInfo.getId());

        return scheduleDao.saveAndFlush(schInfo);
    }

    /**
     * Sets both the owner of new suites and the scope of name lookups; overriding it changes both.
     */
    protected String getUser() {
        return ExamineApp.currentUser();
    }

    public void setSuiteDao(TestSuiteDao suiteDao) {
        this.suiteDao = suiteDao;
    }

    public void setScheduleDao(TestScheduleInfoDao scheduleDao) {
        this.scheduleDao = scheduleDao;
    }

    public void setJobsService(TestSuiteJobsService jobsService) {
        this.jobsService = jobsService;
    }
}
