/*
 * Constructed from a ViewTrackerFactory, which the constructor does not keep.
 */
package com.apptimize;

/** Touch tracking for the views of a ViewTrackerFactory; it keeps no state of its own yet. */
class TouchTracker {
    TouchTracker(ViewTrackerFactory tracker) {
    }
}
