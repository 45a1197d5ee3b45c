/*
 * Persisted test suite owned by a username: a named, typed group of test cases plus its schedules
 * and notification settings. Test cases are linked many-to-many without cascade, so removing one
 * from a suite leaves the test case itself in place. Schedules and the notification config are
 * cascaded, and a schedule dropped from the set is deleted as an orphan. onSave stamps
 * dateModified on every persist and update.
 */
package com.branevel.examine.domain.tests;

import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import javax.persistence.CascadeType;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.ManyToMany;
import javax.persistence.OneToMany;
import javax.persistence.OneToOne;
import javax.persistence.PrePersist;
import javax.persistence.PreUpdate;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

import org.synyx.hades.domain.AbstractPersistable;

@Entity
public class TestSuite extends AbstractPersistable<Long> {

    @ManyToMany(fetch = FetchType.EAGER)
    private Set<TestCase> testCases;

    private String name;

    //todo change to user type
    private String username;

    @Temporal(TemporalType.TIMESTAMP)
    private Date dateCreated;

    @Temporal(TemporalType.TIMESTAMP)
    private Date dateModified;

    /**
     * Initialized here, whereas testCases is only created by the public constructor; an instance
     * from the protected constructor relies on the persistence provider to fill it.
     */
    @OneToMany(cascade = CascadeType.ALL, fetch = FetchType.EAGER, orphanRemoval = true)
    private Set<TestScheduleInfo> schedules = new HashSet<TestScheduleInfo>();

    /**
     * Type of the testsuite
     */
    private TestSuiteType type;

    @OneToOne(cascade = CascadeType.ALL)
    private TestSuiteNotificationConfig notificationConfig;

    protected TestSuite() {
    }

    /**
     * Runs before insert and before update, so dateModified always reflects the last write.
     */
    @PreUpdate
    @PrePersist
    private void onSave() {
        dateModified = new Date();
    }

    public TestSuite(String name, TestSuiteType type) {
        this.name = name;
        // Two separate Date calls, so dateCreated and dateModified can differ by a few
        // milliseconds until onSave overwrites dateModified at the first persist.
        this.dateCreated = new Date();
        this.dateModified = new Date();
        this.testCases = new HashSet<TestCase>();
        this.type = type;
    }

    public Set<TestCase> getTestCases() {
        return testCases;
    }

    /**
     * Adds a testcase to this suite.
     *
     * @param testCase
     */
    public void addTestCase(TestCase testCase) {

        // Null is ignored; a test case already in the set is not added twice.
        if (testCase != null) {
            testCases.add(testCase);
        }
    }

    /**
     * Removes the testcases from the suite
     */
    public void removeTestCases(Collection<TestCase> testCases) {
        // A null collection is ignored; entries not in the suite are skipped by removeAll.
        if (testCases != null) {
            this.testCases.removeAll(testCases);
        }
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Set<TestScheduleInfo> getSchedules() {
        return schedules;
    }

    public void addSchedule(TestScheduleInfo schInfo) {
        getSchedules().add(schInfo);
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public Date getDateCreated() {
        return dateCreated;
    }

    public Date getDateModified() {
        return dateModified;
    }

    /**
     * Any value set here is overwritten by onSave when the change is persisted or updated.
     */
    public void setDateModified(Date dateModified) {
        this.dateModified = dateModified;
    }

    public TestSuiteType getType() {
        return type;
    }

    public TestSuiteNotificationConfig getNotificationConfig() {
        return notificationConfig;
    }

    public void setNotificationConfig(TestSuiteNotificationConfig notificationConfig) {
        this.notificationConfig = notificationConfig;
    }
}
