/*
 * Counts the calls of a watched method. handleInvocation returns the running count, which is 1 for
 * the first call.
 */
package com.apptimize;

/** Counts the calls of a watched method; InvocationTrackingHandler tracks and logs each one. */
class InvocationMonitor {
    static final String TAG = InvocationMonitor.class.getSimpleName();
    SessionController config;
    private int invocations;

    int handleInvocation() {
        return ++invocations;
    }
}
