package com.apptimize;

import android.app.Activity;

/**
 * Implement this interface to receive activity lifecycle updates.
 */
public interface ActivityObserver {
    /**
     * Called to notify the app that {@link Activity#onCreate(Bundle)} was called.
     *
     * @param activity The activity being created.
     */
    void onCreate(Activity activity);

    /**
     * Called to notify the app that {@link Activity#onResume()} was called.
     *
     * @param activity The activity being resumed.
     */
    void onResume(Activity activity);

    /**
     * Called to notify the app that {@link Activity#onPause()} was called.
     *
     * @param activity The activity being paused.
     */
    void onPause(Activity activity);

    /**
     * Called to notify the app that {@link Activity#onStop()} was called.
     *
     * @param activity The activity being stopped.
     */
    void onStop(Activity activity);

    /**
     * Called to notify the app that {@link Activity#onStart()} was called.
     *
     * @param activity The activity being started.
     */
    void onStart(Activity activity);

    /**
     * Called to notify the app that {@link Activity#onDestroy()} was called.
     *
     * @param activity The activity being destroyed.
     */
    void onDestroy(Activity activity);

    /**
     * Called to notify the app that {@link Activity#onRestart()} was called.
     *
     * @param activity The activity being restarted.
     */
    void onRestart(Activity activity);
}
