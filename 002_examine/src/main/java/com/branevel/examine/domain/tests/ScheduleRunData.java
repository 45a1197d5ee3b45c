/*
 * Persists the outcome of one numbered run of a schedule: an execution count plus the
 * ExecutionResult entities that run produced, which are cascaded and removed along with it. The
 * result set is created lazily, so getResults and addAll also work on instances loaded without
 * results, and getName labels the run by joining a localized prefix and the count.
 */
package com.branevel.examine.domain.tests;

import com.branevel.examine.domain.i18n.I18nHelper;

import java.text.MessageFormat;
import java.util.HashSet;
import java.util.Set;

import javax.persistence.CascadeType;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.OneToMany;

import org.synyx.hades.domain.AbstractPersistable;

@Entity
public class ScheduleRunData extends AbstractPersistable<Long> {

    private int executionCount;

    /**
     * Looked up once when the class initializes, so every later getName call reuses this value.
     */
    public static final String DEFAULT_PREFIX =
          I18nHelper.str("schedule.instance.prefix");

    @OneToMany(cascade = CascadeType.ALL, fetch = FetchType.EAGER, orphanRemoval = true)
    private Set<ExecutionResult> results;


    public ScheduleRunData(int executionCount) {
        this.executionCount = executionCount;
    }

    public ScheduleRunData() {
    }

    public int getCount() {
        return executionCount;
    }

    public Set<ExecutionResult> getResults() {
        if(results == null) {
            results = new HashSet<ExecutionResult>();
        }
        return results;
    }

    public void addAll(Set<ExecutionResult> results) {
        getResults().addAll(results);
    }

    public String getName() {
        // With a count of 3 this gives the prefix, a space, then 3; MessageFormat formats the
        // number with locale grouping, so 1000 can come out as 1,000.
        return MessageFormat.format("{0} {1}", DEFAULT_PREFIX, executionCount);
    }
}
