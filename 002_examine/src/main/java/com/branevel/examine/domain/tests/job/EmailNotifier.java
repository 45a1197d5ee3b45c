/*
 * Emails a test suite's completion message to the suite owner and to any extra recipients in the
 * suite's notification config, as a task run on its own thread. run gathers the addresses through
 * getRecipients, which looks up the owner's address with the user DAO, then hands the addresses
 * and the message provider to the EmailSender bean. The DAO and the sender are fetched from
 * ConfigUtil on each call, through protected methods that a subclass can override.
 */
package com.branevel.examine.domain.tests.job;

import com.branevel.examine.config.ConfigUtil;
import com.branevel.examine.domain.dao.ExamineUserDao;
import com.branevel.examine.domain.i18n.I18nHelper;
import com.branevel.examine.domain.messaging.mail.EmailSender;
import com.branevel.examine.domain.messaging.providers.MimeMessageProvider;
import com.branevel.examine.domain.tests.TestScheduleInfo;
import com.branevel.examine.domain.tests.TestSuite;
import com.branevel.examine.domain.tests.TestSuiteNotificationConfig;
import com.branevel.examine.domain.users.ExamineUser;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Sends the execution results for the given testsuite to the suite's owner and to the suite's configured additional notification recipients 
 * whenever clients are notified by email
 *
 */
public class EmailNotifier implements Runnable {
    public static final Logger log = LoggerFactory.getLogger(EmailNotifier.class);
    TestScheduleInfo schInfo;
    private MimeMessageProvider msgProv;
    private TestSuite testSuite;

    public EmailNotifier(TestSuite testSuite, TestScheduleInfo schInfo, MimeMessageProvider msgProv) {
        this.testSuite = testSuite;
        this.msgProv = msgProv;
        this.schInfo = schInfo;
    }

    public void run() {
        // When no address is found, the empty collection is still passed to send, as a zero-length
        // array.
        Collection<String> recipients = getRecipients(testSuite);
        log.debug(I18nHelper.str("sending.testsuite.completion.notification.mail.to.recipients"), recipients.size());
        try {
            getMailSender().send(recipients.toArray(new String[recipients.size()]), msgProv);
        } catch (Throwable e) {
            log.error(I18nHelper.str("error.sending.email"), e);
        }
    }

    protected Collection<String> getRecipients(TestSuite testSuite) {
        List<String> emails = new ArrayList<String>();
        String username = testSuite.getUsername();
        String userAddr = getEmailForUser(username);
        if (StringUtils.isNotEmpty(userAddr)) {
            emails.add(userAddr);
        }
        TestSuiteNotificationConfig notificationCfg = testSuite.getNotificationConfig();
        if (notificationCfg != null) {
            String recipients = notificationCfg.getAdditionalRecipients();
            if (StringUtils.isNotEmpty(recipients)) {
                // The text is split on commas with no trimming and no duplicate check, so "x,y"
                // adds two entries, and an entry equal to the owner's address is kept a second
                // time.
                String[] addrs = recipients.split(",");
                if (addrs != null && addrs.length > 0) {
                    Collections.addAll(emails, addrs);
                }
            }
        }
        return emails;
    }

    protected EmailSender getMailSender() {
        return ConfigUtil.get().getBean(EmailSender.class);
    }

    protected String getEmailForUser(String name) {
        ExamineUser user = getExamineUserDao().findByUsername(name);
        return user.getEmailAddress();
    }

    protected ExamineUserDao getExamineUserDao() {
        return ConfigUtil.get().getBean(ExamineUserDao.class);
    }
}
