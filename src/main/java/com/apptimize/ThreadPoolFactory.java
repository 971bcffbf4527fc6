/*
 * Each call creates a new pool with one thread more than the CPU count, so 4 cores give 5 threads.
 * The queue is unbounded, so the pool never grows past its core size, and idle threads, core ones
 * included, exit after 60 seconds.
 */
package com.apptimize;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

final class ThreadPoolFactory extends Provider<ThreadPoolExecutor> {
    ThreadPoolFactory() {}

    @Override
    public ThreadPoolExecutor getValue() {
        int cpuCount = Runtime.getRuntime().availableProcessors();
        ThreadPoolExecutor pool = new ThreadPoolExecutor(cpuCount+1, cpuCount+1, 60, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
        pool.allowCoreThreadTimeOut(true);
        return pool;
    }
}
