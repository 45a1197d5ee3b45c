/*
 * Turns a test case into a Callable that produces its ExecutionResult, ready for submission to an
 * executor. A SoapTestCase gets a SoapScenarioRunner bean loaded with the case's scenario, and
 * every other test case is cast to RestTestCase and gets a ResourceRunner bean loaded with the
 * case's resource. The runner is fetched from ConfigUtil and receives its input through a setter,
 * so the returned Callable carries that input as state rather than taking arguments.
 */
package com.branevel.examine.domain.tests.job;

import com.branevel.examine.config.ConfigUtil;
import com.branevel.examine.domain.i18n.I18nHelper;
import com.branevel.examine.domain.rest.ResourceRunner;
import com.branevel.examine.domain.rest.RestResource;
import com.branevel.examine.domain.rest.test.RestTestCase;
import com.branevel.examine.domain.soap.scenario.SoapScenario;
import com.branevel.examine.domain.soap.scenario.SoapScenarioRunner;
import com.branevel.examine.domain.soap.tests.SoapTestCase;
import com.branevel.examine.domain.tests.ExecutionResult;
import com.branevel.examine.domain.tests.TestCase;

import java.util.concurrent.Callable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Creates a async task (callable) for a given test case depending on the test case type. If the test case is a soap case, a
 * {@link SoapScenarioRunner} instance is returned. Otherwise, a {@link ResourceRunner} is returned.
 * 
 */
public class TaskCreator {
    public static final Logger log = LoggerFactory.getLogger(TaskCreator.class);

    public Callable<? extends ExecutionResult> getCallable(TestCase tc) {
        Callable<? extends ExecutionResult> callable = null;
        ConfigUtil cfgUtil = ConfigUtil.get();
        // Only the soap subtype is tested explicitly, and the else branch treats every remaining
        // case as a RestTestCase.
        if (tc instanceof SoapTestCase) {
            log.trace(I18nHelper.str("creating.soap.scenario.runner.for.soap.test.case"), tc.getName());
            SoapTestCase stc = (SoapTestCase) tc;
            SoapScenarioRunner soapScenarioRunner = cfgUtil.getBean(SoapScenarioRunner.class);
            SoapScenario scenario = stc.getScenario();
            soapScenarioRunner.setScenario(scenario);
            callable = soapScenarioRunner;
        } else {
            log.trace(I18nHelper.str("creating.rest.resource.runner.for.resource.testcase"), tc.getName());
            RestTestCase rtc = (RestTestCase) tc;
            ResourceRunner resRunner = cfgUtil.getBean(ResourceRunner.class);
            RestResource resource = rtc.getResource();
            resRunner.setResource(resource);
            callable = resRunner;
        }
        return callable;
    }
}
