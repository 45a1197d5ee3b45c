package com.branevel.examine.domain.tests;

import java.util.HashSet;
import java.util.Set;

import javax.persistence.CascadeType;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.Inheritance;
import javax.persistence.OneToMany;

import org.synyx.hades.domain.AbstractPersistable;

/**
 * Outcome of one call of a test case: whether it succeeded, when the request went out and the
 * response came in (milliseconds since the epoch, 0 while unset), how long it took, and copies of
 * the assertions as they were evaluated on the response. Subclasses add what was called and the
 * messages exchanged; they share one table (the default single-table inheritance).
 */
@Entity
@Inheritance
public abstract class ExecutionResult extends AbstractPersistable<Long> {

    private boolean success;

    private long startTime;

    private long endTime;

    /** Milliseconds between the request going out and the response coming in. */
    private long duration;

    /**
     * The result owns its assertion copies; they are saved and deleted with it.
     */
    @OneToMany(cascade = CascadeType.ALL, fetch = FetchType.EAGER, orphanRemoval = true)
    private Set<TestAssertion> asserts = new HashSet<TestAssertion>();

    /** False when the call failed or any of the evaluated assertion copies failed. */
    public boolean isSuccess() {
        for (TestAssertion a : asserts) {
            if (!a.isSuccess()) return false;
        }
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    /**
     * @return the evaluated assertion copies; the set itself is returned, so callers add to it
     */
    public Set<TestAssertion> getAsserts() {
        return asserts;
    }
}
