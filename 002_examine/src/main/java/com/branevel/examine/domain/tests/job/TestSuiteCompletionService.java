/*
 * Submits test cases as tasks to the thread pool taken from ExecutorServiceProvider and keeps
 * every returned Future so callers can wait on or cancel them. Each test case becomes a Callable
 * through a new TaskCreator, and execute(Collection) feeds each case to execute(TestCase).
 * TestSuiteJob reads getFutures after submitting to collect results, and it calls cancel when it
 * is interrupted.
 */
package com.branevel.examine.domain.tests.job;

import com.branevel.examine.config.ExecutorServiceProvider;
import com.branevel.examine.domain.i18n.I18nHelper;
import com.branevel.examine.domain.tests.ExecutionResult;
import com.branevel.examine.domain.tests.TestCase;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorCompletionService;
import java.util.concurrent.Future;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class uses the executor provider application component to get a thread pool service to submit all the test cases to be
 * executed asynchronously.
 * 
 */
public class TestSuiteCompletionService extends ExecutorCompletionService<ExecutionResult> {
    public static final Logger logger = LoggerFactory.getLogger(TestSuiteCompletionService.class);
    /**
     * Futures are appended in submission order and never removed here, so the list covers every
     * task submitted through this instance.
     */
    List<Future<ExecutionResult>> futures = new ArrayList<Future<ExecutionResult>>();

    public TestSuiteCompletionService(ExecutorServiceProvider executorProvider) {
        super(executorProvider.get());
    }

    public void execute(TestCase tc) {
        Callable<? extends ExecutionResult> task = getTask(tc);
        if (task != null) {
            logger.debug(I18nHelper.str("submitting.task.for.testcase.to.testsuite.completion.service"), task, tc.getName());
            // The cast lets submit accept a task whose result type is declared with a wildcard.
            futures.add(submit((Callable<ExecutionResult>) task));
        } else {
            logger.warn(I18nHelper.str("could.not.get.runnable.task.for.testcase"), tc.getName());
        }
    }

    private Callable<? extends ExecutionResult> getTask(TestCase tc) {
        return new TaskCreator().getCallable(tc);
    }

    public void execute(Collection<TestCase> testCases) {
        if (testCases != null) {
            for (TestCase tc : testCases) {
                execute(tc);
            }
        }
    }

    public void cancel() {
        if (!futures.isEmpty()) {
            for (Future<ExecutionResult> f : futures) {
                // Passing true interrupts tasks that are already running, while finished tasks are
                // unaffected.
                f.cancel(true);
            }
        }
    }

    public List<Future<ExecutionResult>> getFutures() {
        return futures;
    }

}
