package com.branevel.examine.domain.soap.scenario;

import com.branevel.examine.config.ExecutorServiceProvider;

import java.util.concurrent.Callable;
import java.util.concurrent.Future;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/**
 * Each execute call on this instance reuses the same injected runner. The scenario is set on that
 * runner when the submitted task runs, and tasks use the runner one at a time.
 */
@Component
@Scope("prototype")
public class ScenarioExecutionService {
    @Autowired
    private ExecutorServiceProvider execServiceProvider;

    @Autowired
    private SoapScenarioRunner scenarioRunner;

    /**
     * Runs the scenario asynchronously on the provider's executor. The returned Future yields the
     * execution result.
     */
    public Future<SoapScenarioExecutionResult> execute(SoapScenario scenario) {
        final SoapScenarioRunner runner = scenarioRunner;
        return execServiceProvider.get().submit(new Callable<SoapScenarioExecutionResult>() {
            public SoapScenarioExecutionResult call() throws Exception {
                synchronized (ScenarioExecutionService.this) {
                    runner.setScenario(scenario);
                    return runner.call();
                }
            }
        });
    }

    public void setExecServiceProvider(ExecutorServiceProvider execServiceProvider) {
        this.execServiceProvider = execServiceProvider;
    }

    public void setScenarioRunner(SoapScenarioRunner scenarioRunner) {
        this.scenarioRunner = scenarioRunner;
    }

    public ExecutorServiceProvider getExecServiceProvider() {
        return execServiceProvider;
    }

    public SoapScenarioRunner getScenarioRunner() {
        return scenarioRunner;
    }
}
