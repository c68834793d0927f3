/*
 * Factory methods that return ExplicitScheduledThreadPoolExecutor instances; the single-thread
 * variant is a pool with one core thread.
 */
package com.sybevan.kamigami2.utils.threadpoolexecutor;

import java.util.concurrent.ScheduledExecutorService;

public class ExplicitExecutors {

    public static ScheduledExecutorService newSingleThreadScheduledExecutor() {
        return newScheduledThreadPool(1);
    }

    public static ScheduledExecutorService newScheduledThreadPool(int corePoolSize) {
        return new ExplicitScheduledThreadPoolExecutor(corePoolSize);
    }
}
