/*
 * Holds the tag used for tracking log lines, which is the simple name of the TrackingVisitor
 * class.
 */
package com.apptimize;

/**
 * Log tags of the tracking messages.
 */
interface LogCategory {
    String TRACKING = TrackingVisitor.class.getSimpleName();
}
