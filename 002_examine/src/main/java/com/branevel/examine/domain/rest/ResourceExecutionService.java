package com.branevel.examine.domain.rest;

import com.branevel.examine.config.ExecutorServiceProvider;

import java.util.concurrent.Future;

import javax.annotation.Resource;

/**
 * Executes a REST resource in a new thread, returning a future to get the
 * encapsulated result.
 */
public abstract class ResourceExecutionService {

    @Resource
    ExecutorServiceProvider executorProvider;

    /**
     * Runs the resource on a pooled thread. The runner is mutated before submission, so
     * getResourceRunner should return a separate instance per call.
     */
    public Future<RestExecutionResult> execute(RestResource resource) {
        ResourceRunner runnable = getResourceRunner();
        runnable.setResource(resource);
        return executorProvider.get().submit(runnable);
    }

    /**
     * Implement to return a {@link ResourceRunner} as dictated by the
     * implementation
     * 
     * @return the {@link ResourceRunner}
     */
    protected abstract ResourceRunner getResourceRunner();

}
