/*
 * Wraps another DebugFlags runnable and, when run, runs it directly on the current thread.
 */
package com.apptimize;

/**
 * Runs a task posted to the main looper, or to the thread pool where there is none.
 */
class MainThreadTask extends DebugFlags {
    final DebugFlags task;

    MainThreadTask(DebugFlags task) {
        this.task = task;
    }

    @Override
    public void run() {
        this.task.run();
    }
}
