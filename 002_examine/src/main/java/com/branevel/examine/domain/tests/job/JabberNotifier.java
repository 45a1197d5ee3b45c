/*
 * Sends a test suite's completion message as an instant message to the suite owner's Jabber id, as
 * a task run on its own thread. run looks up the owner through the user DAO, takes the subject and
 * body from the message provider and passes all three to the JabberClient bean. Both beans are
 * fetched from ConfigUtil on each call. Only the owner is addressed, with no list of extra
 * recipients.
 */
package com.branevel.examine.domain.tests.job;

import com.branevel.examine.config.ConfigUtil;
import com.branevel.examine.domain.dao.ExamineUserDao;
import com.branevel.examine.domain.i18n.I18nHelper;
import com.branevel.examine.domain.messaging.providers.MessageProvider;
import com.branevel.examine.domain.messaging.xmpp.JabberClient;
import com.branevel.examine.domain.tests.TestScheduleInfo;
import com.branevel.examine.domain.tests.TestSuite;
import com.branevel.examine.domain.users.ExamineUser;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Sends the execution results for the given testsuite to the jabber id of the suite's owner whenever clients are
 * notified by jabber messages
 *
 */
public class JabberNotifier implements Runnable {
    public static final Logger log = LoggerFactory.getLogger(JabberNotifier.class);
    TestSuite testSuite;
    TestScheduleInfo schInfo;
    MessageProvider msgProv;

    public JabberNotifier(TestSuite testSuite, TestScheduleInfo schInfo, MessageProvider msgProv) {
        this.testSuite = testSuite;
        this.schInfo = schInfo;
        this.msgProv = msgProv;
    }

    public void run() {
        String imAddr = getIMForUser(testSuite.getUsername());
        log.debug(I18nHelper.str("sending.testsuite.completion.notification.im.to.recipient"), imAddr);
        try {
            getIMClient().sendMessage(imAddr, msgProv.getSubject(), msgProv.getBody());
        } catch (Throwable e) {
            log.error(I18nHelper.str("error.sending.im1"), e);
        }
    }

    protected JabberClient getIMClient() {
        return ConfigUtil.get().getBean(JabberClient.class);
    }

    protected String getIMForUser(String username) {
        ExamineUser user = getExamineUserDao().findByUsername(username);
        return user.getJabberId();
    }

    protected ExamineUserDao getExamineUserDao() {
        return ConfigUtil.get().getBean(ExamineUserDao.class);
    }
}
