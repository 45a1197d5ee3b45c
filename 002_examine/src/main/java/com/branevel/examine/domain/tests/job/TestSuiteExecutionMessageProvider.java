/*
 * Builds the subject and body of the message sent after a scheduled test suite runs. The body is
 * template text whose placeholders StringSubstitutorMessageProvider fills from a map built out of
 * the TestScheduleInfo: suite name, start and end time, run count, state, repeat count and
 * interval. The template comes from a stream set through setMsgTemplateStream or, failing that,
 * from a classpath resource. The subject is the one set through setSubject, or a localized
 * default.
 */
package com.branevel.examine.domain.tests.job;

import com.branevel.examine.domain.i18n.I18nHelper;
import com.branevel.examine.domain.messaging.providers.AbstractMessageProvider;
import com.branevel.examine.domain.messaging.providers.StringSubstitutorMessageProvider;
import com.branevel.examine.domain.tests.TestScheduleInfo;

import java.io.IOException;
import java.io.InputStream;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Constructs the message parts to send to the testsuite's configured recipients after the test suite is executed.
 * 
 */
public class TestSuiteExecutionMessageProvider extends AbstractMessageProvider {
    public static final Logger log = LoggerFactory.getLogger(TestSuiteExecutionMessageProvider.class);
    /**
     * Resolved with Class.getResourceAsStream, so the leading slash makes it an absolute classpath
     * path.
     */
    String DEFAULT_MSG_TEMPLATE_SOURCE = "/templates/TestSuiteCompletedMessage-template.txt";
    /**
     * Looked up when the instance is created, and returned by getSubject whenever no subject was
     * set.
     */
    String DEFAULT_SUBJECT = I18nHelper.str("test.suite.executed");

    /**
     * These keys name the entries of the map that getValues builds for substitution into the
     * template.
     */
    public static final String SUITE_NAME = "suite.name";
    public static final String START_TIME = "start.time";
    public static final String END_TIME = "end.time";
    public static final String RUN_COUNT = "run.count";
    public static final String EXEC_STATE = "execution.state";
    public static final String RPT_COUNT = "repeat.count";
    public static final String RPT_INTERVAL = "repeat.interval";

    String subject;
    InputStream msgTemplateStream;
    Map values;
    TestScheduleInfo schInfo;

    public TestSuiteExecutionMessageProvider(TestScheduleInfo schInfo) {
        this.schInfo = schInfo;
    }

    public String getSubject() {
        return subject == null ? DEFAULT_SUBJECT : subject;
    }

    public String getBody() {
        // The default template and the values are loaded only when no stream was set and schInfo
        // exists. With a stream given via setMsgTemplateStream, values keeps its existing
        // contents, or is computed when not yet set.
        if (msgTemplateStream == null && schInfo != null) {
            log.debug(I18nHelper.str("message.template.is.not.set.using.default.template"), DEFAULT_MSG_TEMPLATE_SOURCE);
            msgTemplateStream = getClass().getResourceAsStream(DEFAULT_MSG_TEMPLATE_SOURCE);
            values = getValues();
        }
        if (values == null) {
            values = getValues();
        }
        String body = "";
        try {
            // This reads the stream to its end and then closes it, so a given stream supplies the
            // template text only once.
            body = IOUtils.toString(msgTemplateStream);
            log.trace(I18nHelper.str("using.message.template"), body);
        } catch (IOException e) {
            log.error(I18nHelper.str("error.converting.message.template.stream"), e);
            // If the template cannot be read, a localized error text containing the exception
            // message becomes the template, so a body is still produced.
            body = I18nHelper.str("error.initializing.testsuite.execution.results.0", e.getMessage());
        } finally {
            IOUtils.closeQuietly(msgTemplateStream);
        }
        String msgbody = new StringSubstitutorMessageProvider(body, values).getBody();
        log.debug(I18nHelper.str("message.body.with.values"), msgbody);
        return msgbody;
    }

    protected Map getValues() {
        Map values = new HashMap();
        if (schInfo != null) {
            Date start = schInfo.getStartTime();
            Date endTime = schInfo.getEndTime();
            // A schedule that is still running has no end time yet, so the current time is used
            // and the message shows when it was built.
            if (endTime == null) {
                endTime = new Date();
            }
            String name = schInfo.getScheduleName();
            // Counts the runs already stored: a schedule with three ScheduleRunData entries gives
            // run.count 3.
            int runCount = schInfo.getRunData().size();
            String state = schInfo.getCurrentState().toString();
            int repeatCount = schInfo.getRepeatCount();
            long repeatInterval = schInfo.getRepeatInterval();
            values.put(SUITE_NAME, name);
            values.put(START_TIME, start);
            values.put(END_TIME, endTime);
            values.put(RUN_COUNT, runCount);
            values.put(EXEC_STATE, state);
            values.put(RPT_COUNT, repeatCount);
            values.put(RPT_INTERVAL, repeatInterval);
        }
        return values;
    }

    public InputStream getMsgTemplateStream() {
        return msgTemplateStream;
    }

    public void setMsgTemplateStream(InputStream msgTemplateStream) {
        this.msgTemplateStream = msgTemplateStream;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

}
