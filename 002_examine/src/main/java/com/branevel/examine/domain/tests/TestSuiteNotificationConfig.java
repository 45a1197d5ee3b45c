/*
 * Per-suite notification settings, stored in the TESTSUITE_SETTINGS table and owned one-to-one by
 * TestSuite with cascade: a mail flag, an instant-message flag and free-text extra recipients.
 */
package com.branevel.examine.domain.tests;

import javax.persistence.Entity;
import javax.persistence.Table;

import org.synyx.hades.domain.AbstractPersistable;

/**
 * POJO for the testsuite settings like notifications.. etc
 */
@Entity
@Table(name = "TESTSUITE_SETTINGS")
public class TestSuiteNotificationConfig extends AbstractPersistable<Long> {

    /**
     * Exposed through isSendMail and setSendMail, which do not follow the field name.
     */
    boolean isSendEmail;

    /**
     * Kept as one unparsed string; this class applies no format to it.
     */
    String additionalRecipients;

    boolean isSendIM;


    public boolean isSendMail() {
        return isSendEmail;
    }

    public void setSendMail(boolean emailUser) {
        this.isSendEmail = emailUser;
    }

    public String getAdditionalRecipients() {
        return additionalRecipients;
    }

    public void setAdditionalRecipients(String additionalRecipients) {
        this.additionalRecipients = additionalRecipients;
    }

    public boolean isSendIM() {
        return isSendIM;
    }

    public void setSendIM(boolean sendIM) {
        this.isSendIM = sendIM;
    }
}
