/*
 * An immutable record of a hang's stack traces, split into the watched threads and all other
 * threads. Each trace text is paired with its count.
 */
package com.apptimize;

/** The stack traces of a hang: of the watched threads and of the others, with their counts. */
class StackTraceReport {
    final String watchedTraces;
    final int watchedCount;
    final String otherTraces;
    final int otherCount;

    StackTraceReport(String watchedTraces, int watchedCount, String otherTraces, int otherCount) {
        this.watchedTraces = watchedTraces;
        this.watchedCount = watchedCount;
        this.otherTraces = otherTraces;
        this.otherCount = otherCount;
    }
}
