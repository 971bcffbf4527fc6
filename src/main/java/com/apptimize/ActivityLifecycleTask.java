/*
 * Replays the start of an activity's lifecycle onto a callbacks object when run: the held activity
 * is reported as created, with a null saved state, and then as resumed.
 */
package com.apptimize;

import android.app.Activity;

class ActivityLifecycleTask extends DebugFlags {
    final Activity activity;
    final ActivityTracker tracker;
    final ActivityCallbacks wrapper;

    ActivityLifecycleTask(ActivityTracker activityTracker, ActivityCallbacks activityCallbacks, Activity activity) {
        this.tracker = activityTracker;
        this.wrapper = activityCallbacks;
        this.activity = activity;
    }

    @Override
    public void run() {
        this.wrapper.onActivityCreated(this.activity, null);
        this.wrapper.onActivityResumed(this.activity);
    }
}
