/*
 * Forwards the ActivityObserver events to the shared ViewManager; create, start and restart do
 * nothing.
 */
package com.apptimize;

import android.app.Activity;

/**
 * Tells the ViewManager about activities: a resumed one is tracked and its variants activated,
 * a paused, stopped or destroyed one is let go.
 */
class ActivityViewObserver implements ActivityObserver {
    final ViewManager viewManager;

    ActivityViewObserver(ViewManager viewManager) {
        this.viewManager = viewManager;
    }

    @Override
    public void onCreate(Activity activity) {
    }

    @Override
    public void onResume(Activity activity) {
        // The activity's matchers are activated before the decor view gets its layout listeners,
        // and the tracked activity view is created first if it does not exist yet.
        viewManager.configManager.activate(viewManager.getActivityMatchers(activity));
        viewManager.attachLayoutListeners(viewManager.getOrCreateActivityView(activity),
                activity.getWindow().getDecorView());
    }

    @Override
    public void onPause(Activity activity) {
        viewManager.onActivityPaused(activity);
    }

    @Override
    public void onStop(Activity activity) {
        // A stop releases the activity; pause and destroy each go to their own ViewManager method.
        viewManager.releaseActivity(activity);
    }

    @Override
    public void onStart(Activity activity) {
    }

    @Override
    public void onDestroy(Activity activity) {
        viewManager.onActivityDestroyed(activity);
    }

    @Override
    public void onRestart(Activity activity) {
    }
}
