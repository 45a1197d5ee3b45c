/*
 * CXF interceptor that, in the user-logical phase, checks each inbound message against the
 * assertions of the TestCase stored on the exchange. Each assertion is evaluated against the
 * message and its success flag is written back onto the test case's own assertion. When the
 * exchange also carries an ExecutionResult, a deep copy with a cleared id is added to that result.
 * The run therefore keeps its own snapshot, while the test case's assertions are reused and
 * overwritten on the next message.
 */
package com.branevel.examine.domain.tests;

import com.rits.cloning.Cloner;
import com.branevel.examine.domain.i18n.I18nHelper;

import java.text.MessageFormat;
import java.util.Set;

import javax.annotation.Resource;

import org.apache.cxf.interceptor.Fault;
import org.apache.cxf.message.Message;
import org.apache.cxf.phase.AbstractPhaseInterceptor;
import org.apache.cxf.phase.Phase;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TestCaseVerificationInterceptor extends AbstractPhaseInterceptor<Message> {

    private static final Logger log =
          LoggerFactory.getLogger(TestCaseVerificationInterceptor.class);

    /**
     * Injected by the container; it is used only when an ExecutionResult is present on the
     * exchange.
     */
    @Resource
    private Cloner cloner;

    public TestCaseVerificationInterceptor() {
        super(Phase.USER_LOGICAL);
    }

    @Override
    public void handleMessage(Message message) throws Fault {

        ExecutionResult execResult = null;

        //only inbound messages are verified
        if (Boolean.TRUE.equals(message.get(Message.INBOUND_MESSAGE))) {

            // Precondition: the caller must have stored the TestCase on the exchange under the
            // TestCase class name.
            TestCase tc = (TestCase) message.getExchange().get(TestCase.class.getName());
            Set<TestAssertion> asserts = tc.getAssertions();

            log.trace(MessageFormat.format(I18nHelper.str("number.of.assertions.in.testcase.0"), (asserts != null ? asserts.size() : 0)));

            if (asserts != null && asserts.size() > 0) {

                Object obj = message.getExchange().get(ExecutionResult.class.getName());
                // A missing or differently typed entry leaves execResult null, so assertions are
                // still evaluated and flagged, but nothing is recorded.
                if (obj instanceof ExecutionResult) execResult = (ExecutionResult) obj;

                for (TestAssertion anAssert : asserts) {

                    boolean result = anAssert.evaluate(message);
                    String assertName = anAssert.getClass().getSimpleName();
                    log.trace(I18nHelper.str("evaluated.assertion.0.result.1", assertName, result));
                    anAssert.setSuccess(result);
                    if (execResult != null) {
                        //set this result to a copy of the assertion
                        TestAssertion clonedAssert = cloner.deepClone(anAssert);
                        // Clearing the id makes the copy a new entity rather than a second
                        // reference to the test case's assertion row.
                        clonedAssert.setId(null);
                        execResult.getAsserts().add(clonedAssert);
                    }

                }//for

            }
        }

    }
}
