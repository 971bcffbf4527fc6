/*
 * Supplies the session's clocks. These are wall-clock milliseconds, the wall time captured at
 * construction, the default zone's offset at the current instant (daylight saving included), and
 * elapsed realtime, which ignores wall-clock changes.
 */
package com.apptimize;

import android.os.SystemClock;

import java.util.TimeZone;

/**
 * The session clock: start time, wall-clock time with its zone offset, and a monotonic local time.
 */
public class SessionState {
    private final long startTime = System.currentTimeMillis();

    long now() {
        return System.currentTimeMillis();
    }

    long getTime() {
        return now();
    }

    long getStartTime() {
        return startTime;
    }

    long getOffset() {
        return TimeZone.getDefault().getOffset(now());
    }

    long elapsedSince(long time) {
        return now() - time;
    }

    long localNow() {
        return SystemClock.elapsedRealtime();
    }

    long toLocalTime(long time) {
        // Moves a wall-clock time onto the elapsed-realtime base. For example, with now 10,000,
        // elapsed realtime 3,000 and time 9,000: 9,000 - 10,000 + 3,000 = 2,000, one second before
        // the current elapsed realtime.
        return time - now() + localNow();
    }
}
