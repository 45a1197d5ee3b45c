/*
 * Hands out one cached thread pool per provider instance: every get() returns it, and the pool
 * creates threads on demand and reuses idle ones.
 */
package com.branevel.examine.config;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DefaultExecutorServiceProvider implements
         ExecutorServiceProvider {

   private ExecutorService executor = Executors.newCachedThreadPool();
   
   @Override
   public ExecutorService get() {
      return executor;
   }

}
