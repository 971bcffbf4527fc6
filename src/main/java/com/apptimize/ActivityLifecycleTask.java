package com.apptimize;

import android.app.Activity;
import android.app.Application;

class ActivityLifecycleTask extends DebugFlags {
    final Activity activity;
    final ActivityTracker tracker;
    final Application.ActivityLifecycleCallbacks wrapper;

    ActivityLifecycleTask(ActivityTracker activityTracker, Application.ActivityLifecycleCallbacks activityCallbacks, Activity activity) {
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
