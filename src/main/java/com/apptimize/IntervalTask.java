/*
 * Runs one tick of an IntervalScheduler: it records the session's local time as the scheduler's
 * last refresh, then runs the wrapped task.
 */
package com.apptimize;

/**
 * The tick of an IntervalScheduler: stamps the refresh time, then runs the scheduled task.
 */
class IntervalTask extends DebugFlags {
    final IntervalScheduler scheduler;
    final SessionState state;
    final DebugFlags task;

    IntervalTask(IntervalScheduler scheduler, SessionState state, DebugFlags task) {
        this.scheduler = scheduler;
        this.state = state;
        this.task = task;
    }

    @Override
    public void run() {
        // The time is stamped first, so it marks the start of the tick even if the task throws.
        this.scheduler.lastRefreshTime = this.state.localNow();
        this.task.run();
    }
}
