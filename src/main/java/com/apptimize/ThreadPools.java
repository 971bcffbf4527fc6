/*
 * Holds three process-wide executors created when the class loads: a single-thread scheduler, a
 * single-thread executor, and a pool built by ThreadRunner with a ThreadPoolFactory.
 */
package com.apptimize;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * Shared executors for background work.
 */
public class ThreadPools {
    public static final String TAG = ThreadPools.class.getSimpleName();

    public static final ScheduledExecutorService scheduledExecutor = Executors.newSingleThreadScheduledExecutor();
    public static final ExecutorService singleExecutor = Executors.newSingleThreadExecutor();
    public static final ThreadPoolExecutor threadPool = ThreadRunner.newThreadPool(TAG, null, new ThreadPoolFactory());
}
