/*
 * Each cycle posts a runnable that sets answered on the main looper, then sleeps for the interval.
 * If the flag is still false afterwards, it captures stack traces with the main thread as the
 * watched one and logs the counts and traces of the watched and other threads. A new ping is
 * posted only after the previous one was answered, so a blocked main thread never builds up a
 * queue of pings and is reported on every cycle until it responds. cancel or an interrupt ends the
 * loop.
 */
package com.apptimize;

import android.os.Handler;
import android.os.Looper;

import java.util.Collections;

/** Pings the main thread every interval; while unanswered, reports the threads' stack traces via the EventTracker. */
class WatchdogThread extends Thread {
    private final long interval;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Both flags are volatile because answered is written on the main thread and cancel is called
     * from other threads.
     */
    private volatile boolean cancelled;
    private volatile boolean answered = true;

    WatchdogThread(StackTraceWatchdog owner, long interval, Object unused) {
        this.interval = interval;
    }

    void cancel() {
        cancelled = true;
    }

    @Override
    public void run() {
        try {
            while (!cancelled) {
                if (answered) {
                    answered = false;
                    mainHandler.post(() -> answered = true);
                }
                sleep(interval);
                if (!answered && !cancelled) {
                    StackTraceReport report = StackTraceWatchdog.captureStackTraces(
                            Collections.singleton(Looper.getMainLooper().getThread().getId()));
                    StackTraceWatchdog.config.getEventTracker().logInfo(StackTraceWatchdog.tag,
                            report.watchedCount + " " + report.watchedTraces, report.otherCount + " " + report.otherTraces);
                }
            }
        } catch (InterruptedException e) {
            // stopped
        }
    }
}
