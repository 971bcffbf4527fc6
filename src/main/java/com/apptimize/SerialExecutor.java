/*
 * Wraps another Executor so that submitted tasks run one after another, never two at once.
 */
package com.apptimize;

import java.util.ArrayDeque;
import java.util.Queue;
import java.util.concurrent.Executor;

/** Runs the tasks given to it one at a time, in order, on the executor it wraps. */
class SerialExecutor implements Executor {
    private final Queue<Runnable> tasks = new ArrayDeque<>();
    private final Executor executor;
    private Runnable active;

    SerialExecutor(Executor executor) {
        this.executor = executor;
    }

    @Override
    public synchronized void execute(Runnable task) {
        // The wrapper calls next in finally, so a task that throws still releases the one queued
        // after it.
        tasks.add(() -> {
            try {
                task.run();
            } finally {
                next();
            }
        });
        // active is non-null while a task has been handed off and not yet finished. For example,
        // execute A then B: A starts at once, and B waits until A's finally calls next.
        if (active == null) {
            next();
        }
    }

    private synchronized void next() {
        active = tasks.poll();
        if (active != null) {
            executor.execute(active);
        }
    }
}
