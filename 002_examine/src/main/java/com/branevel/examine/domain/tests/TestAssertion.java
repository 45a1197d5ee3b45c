package com.branevel.examine.domain.tests;

import javax.persistence.Entity;
import javax.persistence.Inheritance;
import javax.persistence.Lob;

import org.apache.cxf.message.Message;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.synyx.hades.domain.AbstractPersistable;

/**
 * Base of the assertions of a test case. Each assertion checks one thing of a received message,
 * and keeps the outcome of its last evaluation. All assertion types share one table (the default
 * single-table inheritance).
 */
@Entity
@Inheritance
public abstract class TestAssertion extends AbstractPersistable<Long> {

    protected static final Logger log = LoggerFactory.getLogger(TestAssertion.class);

    private boolean success;

    /** Why the last evaluation failed, when an error stopped it. */
    @Lob
    private String failCause;

    /**
     * Checks the assertion against a received message.
     * 
     * @param msg the received message
     * @return true if the assertion holds
     */
    public abstract boolean evaluate(Message msg);

    /**
     * Made public so a copy of an assertion can be stored as a new row.
     */
    @Override
    public void setId(Long id) {
        super.setId(id);
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public void setFailCause(String failCause) {
        this.failCause = failCause;
    }
}
