/*
 * Tracks one pending run of a TriggerTask on a scheduled executor and moves it earlier or later on
 * request. Every state change happens under lock. Cancelling is final: after cancel, each
 * scheduling call returns without effect. Each new schedule resets executed to false before
 * storing the new future.
 */
package com.apptimize;

import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class ScheduledTrigger {

    final Object lock = new Object();
    private final ScheduledExecutorService executor;
    final DebugFlags task;
    boolean executed;
    private ScheduledFuture<?> scheduledTask;
    private boolean cancelled;

    ScheduledTrigger(ScheduledExecutorService executor, DebugFlags task) {
        this.executor = executor;

        this.task = task;
    }

    public void scheduleNow() {
        scheduleSooner(0);
    }

    /**
     * With a run pending in 500 ms, scheduleSooner(200) cancels it and schedules at 200 ms, while
     * scheduleSooner(900) leaves the 500 ms run in place unless executed is already true, in which
     * case a new run is scheduled.
     */
    public void scheduleSooner(long millis) {
        synchronized (lock) {
            if (cancelled) {
                return;
            }
            if (scheduledTask != null) {
                if (scheduledTask.getDelay(TimeUnit.MILLISECONDS) <= millis) {
                    if (!executed) {
                        return;
                    }
                } else {
                    scheduledTask.cancel(false);
                }
            }
            schedule(millis);
        }
    }

    /**
     * A pending run due no sooner than millis stays put while executed is false: with 800 ms left,
     * scheduleLater(300) changes nothing.
     */
    public void scheduleLater(long millis) {
        synchronized (lock) {
            if (cancelled) {
                return;
            }
            if (scheduledTask != null) {
                if (scheduledTask.getDelay(TimeUnit.MILLISECONDS) < millis) {
                    scheduledTask.cancel(false);
                    if (!Provider.enabled) {
                        schedule(millis);
                        return;
                    }
                }
                if (!executed) {
                    return;
                }
            }

            schedule(millis);
        }
    }

    /**
     * cancel(false) lets a run already in progress finish; clearing scheduledTask and setting
     * cancelled stop any later rescheduling.
     */
    public void cancel() {
        synchronized (lock) {
            cancelled = true;
            if (scheduledTask != null) {
                scheduledTask.cancel(false);
                scheduledTask = null;
            }
        }
    }

    private void schedule(long millis) {
        executed = false;
        scheduledTask = executor.schedule(new TriggerTask(this), millis, TimeUnit.MILLISECONDS);
    }
}
