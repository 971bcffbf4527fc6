/*
 * When run, calls onInit on the view tracker it was built with, so the tracker starts up at
 * whatever point the task is posted to run.
 */
package com.apptimize;

import android.view.View;

/** Runs after the view's layout: sends the events of the tracker's actions for a shown view. */
class LayoutChangeTask extends DebugFlags {
    private final ViewTracker tracker;

    LayoutChangeTask(ViewTracker tracker, View view) {
        this.tracker = tracker;
    }

    @Override
    public void run() {
        tracker.onInit();
    }
}
