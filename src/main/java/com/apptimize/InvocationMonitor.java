package com.apptimize;

/** Counts the calls of a watched method; InvocationTrackingHandler tracks and logs each one. */
class InvocationMonitor {
    static final String TAG = InvocationMonitor.class.getSimpleName();
    final SessionController config;
    private int invocations;

    InvocationMonitor(SessionController config) {
        this.config = config;
    }

    int handleInvocation() {
        return ++invocations;
    }
}
