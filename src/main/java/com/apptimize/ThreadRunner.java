/*
 * Wraps task execution in a catch, so an Exception from a task is logged under a tag instead of
 * ending its thread; Errors still propagate. execute runs the task at once on the caller's thread,
 * exactly as run does. newThreadPool takes a pool from a provider and installs a thread factory,
 * either the given one or one that names every thread after the tag.
 */
package com.apptimize;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * Runs tasks guarded under a tag, so that a failing task is logged and does not end its thread; builds pools.
 */
class ThreadRunner {
    static void run(String tag, Runnable task) {
        try {
            task.run();
        } catch (Exception e) {
            Logger.exception(tag, e.toString(), e);
        }
    }

    static void execute(String tag, Runnable task) {
        run(tag, task);
    }

    static ThreadPoolExecutor newThreadPool(String tag, ThreadFactory threadFactory, Provider<ThreadPoolExecutor> factory) {
        ThreadPoolExecutor pool = factory.getValue();
        pool.setThreadFactory(threadFactory != null ? threadFactory : runnable -> new Thread(runnable, tag));
        return pool;
    }
}
