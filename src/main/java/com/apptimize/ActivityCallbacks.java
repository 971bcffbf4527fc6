/*
 * Filters lifecycle calls before passing them to one wrapped callbacks object, using two sets of
 * activities: one filled on start and emptied on stop, the other filled on resume and emptied on
 * pause. Created, save-state and destroyed calls always pass straight through.
 */
package com.apptimize;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.HashSet;
import java.util.Set;

/**
 * Hands the lifecycle calls on to the callbacks it wraps once per state of an activity: a start or resume already handed
 * on is not handed on again, and a pause or stop goes on only after the activity's resume or start went on.
 */
class ActivityCallbacks implements Application.ActivityLifecycleCallbacks {
    private final Application.ActivityLifecycleCallbacks callbacks;
    private final Set<Activity> started = new HashSet<>();
    private final Set<Activity> resumed = new HashSet<>();

    ActivityCallbacks(Application.ActivityLifecycleCallbacks callbacks) {
        this.callbacks = callbacks;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        callbacks.onActivityCreated(activity, savedInstanceState);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // Set.add returns false for an activity already present, so a second start, such as a
        // replay after the framework's own call, is dropped.
        if (started.add(activity)) {
            callbacks.onActivityStarted(activity);
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        if (resumed.add(activity)) {
            callbacks.onActivityResumed(activity);
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        // A pause for an activity that was never seen resumed finds nothing to remove and is not
        // passed on.
        if (resumed.remove(activity)) {
            callbacks.onActivityPaused(activity);
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        if (started.remove(activity)) {
            callbacks.onActivityStopped(activity);
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        callbacks.onActivitySaveInstanceState(activity, outState);
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        callbacks.onActivityDestroyed(activity);
    }
}
