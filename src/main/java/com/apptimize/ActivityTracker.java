/*
 * Registers callbacks with the application and, for an activity that is already shown, queues a
 * replay through the wrapper.
 */
package com.apptimize;

import android.app.Activity;
import android.app.Application;
import android.os.Handler;
import android.os.Looper;

/**
 * Registers lifecycle callbacks with the application and replays created and resumed for the activity that is already
 * in front through the given wrapper.
 */
class ActivityTracker {
    ActivityTracker(Application application, Application.ActivityLifecycleCallbacks callbacks, ActivityCallbacks wrapper, Activity current) {
        application.registerActivityLifecycleCallbacks(callbacks);
        if (current != null) {
            // Posted, so the replay runs on the main thread's loop rather than inside this
            // constructor.
            new Handler(Looper.getMainLooper()).post(new ActivityLifecycleTask(this, wrapper, current));
        }
    }
}
