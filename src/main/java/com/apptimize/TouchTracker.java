package com.apptimize;

/** Touch tracking for the views of a ViewTracker2; it keeps no state of its own yet. */
class TouchTracker {
    TouchTracker(ViewTracker2 tracker) {
    }
}
