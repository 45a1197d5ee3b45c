package com.branevel.examine.domain.utils;

import com.branevel.examine.config.ExecutorServiceProvider;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Submits work to the provider's executor. When no ExecutorServiceProvider bean exists, it uses a
 * shared cached thread pool, since the injection is optional.
 */
@Component
public class ThreadUtil {
  @Autowired(required = false)
  ExecutorServiceProvider execServiceProvider;

  private static final ExecutorService fallbackExecutor = Executors.newCachedThreadPool();

  /**
   * A null task submits nothing and returns null rather than throwing.
   */
  public Future<?> runTask(Runnable runnable) {
    Future<?> future = null;

    if (runnable != null) {
      ExecutorService executorService = getExecutorService();
      future = executorService.submit(runnable);
    }

    return future;
  }

  public <V> Future<V> runTask(Callable<V> callable) {
    Future<V> future = null;

    if (callable != null) {
      ExecutorService executorService = getExecutorService();
      future = executorService.submit(callable);
    }

    return future;
  }

  /**
   * Without a provider, tasks run on a shared cached thread pool, so tasks from different calls are
   * not serialised against each other.
   */
  protected ExecutorService getExecutorService() {
    return execServiceProvider != null ? execServiceProvider.get() : fallbackExecutor;
  }

  public void setExecServiceProvider(ExecutorServiceProvider execServiceProvider) {
    this.execServiceProvider = execServiceProvider;
  }
}
