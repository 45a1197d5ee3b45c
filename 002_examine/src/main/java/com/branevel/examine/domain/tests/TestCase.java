/*
 * Abstract persisted test case holding a name and an eagerly loaded set of assertions that is
 * cascaded with it; each subclass supplies the owning project. Subclasses share one table under
 * the default single-table inheritance. The success flags on the assertions, set by the
 * verification interceptor, decide isPassed.
 */
package com.branevel.examine.domain.tests;

import com.branevel.examine.domain.projects.Project;

import java.util.HashSet;
import java.util.Set;

import javax.persistence.CascadeType;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.Inheritance;
import javax.persistence.OneToMany;

import org.synyx.hades.domain.AbstractPersistable;

@Entity
@Inheritance
public abstract  class TestCase extends AbstractPersistable<Long> {

    private String name;

    @OneToMany(cascade = CascadeType.ALL, fetch = FetchType.EAGER, orphanRemoval = true)
    private Set<TestAssertion> assertions = new HashSet<TestAssertion>() ;

    protected TestCase() {
    }

    public abstract Project getProject();

    public TestCase(String name) {
        this.name = name;
    }

    /**
     * An empty assertion set passes; flags true, false, true give false, and after the first false
     * the short-circuit skips further isSuccess calls.
     */
    public boolean isPassed() {
        boolean isPassed = true;
        for (TestAssertion a : assertions) {
            isPassed = isPassed && a.isSuccess();
        }
        return isPassed;
    }

    public Set<TestAssertion> getAssertions() {
        return assertions;
    }

    /**
     * Null is ignored, so this method never stores null in the set.
     */
    public void addAssertion(TestAssertion assertion) {
        if (assertion != null) {
            assertions.add(assertion);
        }
    }

    public void removeAssertion(TestAssertion assertion) {
        if (assertion != null) {
            assertions.remove(assertion);
        }
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
