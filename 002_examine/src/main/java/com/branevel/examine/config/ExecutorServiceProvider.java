/*
 * Supplies an executor; T lets implementations narrow the returned ExecutorService type.
 */
package com.branevel.examine.config;

import java.util.concurrent.ExecutorService;

public interface ExecutorServiceProvider <T extends ExecutorService>{
   public T get();
}
