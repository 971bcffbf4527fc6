/*
 * Sends diagnostic messages to the trace log under one fixed tag; trace, report and mark differ
 * only in name. The static listener is optional and null until set. Its methods hook the moments
 * before a task is run immediately, before one is dispatched, and after a run.
 */
package com.apptimize;

/**
 * Tracing hooks: diagnostic trace messages, and an optional listener around each scheduler task.
 */
class TraceHook {
    private static final String TAG = TraceHook.class.getSimpleName();
    static Listener listener;

    interface Listener {
        void beforeRunNow(DebugFlags task);
        void beforeDispatch(DebugFlags task);
        void afterRun();
    }

    static void trace(String msg) {
        Logger.trace(TAG, msg);
    }

    static void report(String msg) {
        Logger.trace(TAG, msg);
    }

    static void mark(String msg) {
        Logger.trace(TAG, msg);
    }
}
