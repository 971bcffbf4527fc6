/*
 * Runs a task on a ScheduledExecutorService at a fixed delay, wrapped in an IntervalTask, and
 * times the first run from the last refresh. A new scheduler is idle. start or startDelayed
 * schedules it once, triggerNow and setInterval reschedule a running one, and stop cancels it for
 * good, after which every public method returns at once. The future and the flags change only
 * under the object's lock.
 */
package com.apptimize;

import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class IntervalScheduler
{
    private final ScheduledExecutorService executor;
    private final DebugFlags task;
    private ScheduledFuture<?> future;
    long lastRefreshTime;
    private long interval;
    private final SessionState sessionState;
    private boolean idle;
    private boolean cancelled;
    private boolean pendingImmediate;

    IntervalScheduler(final ScheduledExecutorService executor, final DebugFlags task, final Long lastSync, final SessionState sessionState) {
        this.idle = true;
        this.sessionState = sessionState;
        this.task = new IntervalTask(this, sessionState, task);
        this.executor = executor;
        if (lastSync != null) {
            // Converted with toLocalTime because observeEvent subtracts it from localNow.
            lastRefreshTime = sessionState.toLocalTime(lastSync.longValue());
        }
    }
    
    public synchronized void stop() {
        if (cancelled) {
            return;
        }
        stopObserving();
        cancelled = true;
    }
    
    public synchronized void start() {
        if (cancelled) {
            return;
        }
        if (idle) {
            stopObserving();
            observeEvent(null);
            idle = false;
        }
    }
    
    public synchronized void startDelayed() {
        if (cancelled) {
            return;
        }
        if (idle) {
            stopObserving();
            observeEvent(Long.valueOf(interval));
            idle = false;
        }
    }
    
    public synchronized void triggerNow() {
        if (cancelled) {
            return;
        }
        // While idle, the flag is kept so that the next start or startDelayed runs the task at
        // once.
        pendingImmediate = true;
        if (idle) {
            return;
        }
        stopObserving();
        observeEvent(null);
    }
    
    public synchronized void setInterval(final long interval) {
        if (cancelled) {
            return;
        }
        // A positive interval must be set before anything is scheduled, since
        // scheduleWithFixedDelay rejects a delay of zero or less.
        this.interval = interval;
        if (idle) {
            return;
        }
        stopObserving();
        observeEvent(null);
    }
    
    private void stopObserving() {
        if (future != null) {
            // Passing false lets a run already in progress finish.
            future.cancel(false);
            future = null;
        }
    }
    
    private void observeEvent(final Long delay) {
        final boolean branch = RuntimeFlags.branch;
        long initialDelay;
        if (pendingImmediate) {
            initialDelay = 0L;
            pendingImmediate = false;
            // Unless RuntimeFlags.branch is set, a pending immediate request schedules with no
            // initial delay and skips the clamping below.
            if (!branch) {
                future = executor.scheduleWithFixedDelay(task, initialDelay, interval, TimeUnit.MILLISECONDS);
                return;
            }
        }
        if (delay != null) {
            initialDelay = delay;
            if (branch) {
                initialDelay = interval - (sessionState.localNow() - lastRefreshTime);
            }
        }
        else {
            // wait out the rest of the interval since the last refresh
            initialDelay = interval - (sessionState.localNow() - lastRefreshTime);
        }
        // Example: interval 60000, last refresh 10000 and now 40000 give 30000. Now 100000 gives
        // -30000, which is raised to 0. A last refresh later than now is capped at interval.
        if (initialDelay < 0L) {
            initialDelay = 0L;
        }
        if (initialDelay > interval) {
            initialDelay = interval;
        }
        future = executor.scheduleWithFixedDelay(task, initialDelay, interval, TimeUnit.MILLISECONDS);
    }
}
