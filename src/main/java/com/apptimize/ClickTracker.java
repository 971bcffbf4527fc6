/*
 * At construction, hooks View.performClick so that each view click goes to a ViewClickHandler
 * bound to this tracker, which keeps the factory's main-thread executor for its work.
 */
package com.apptimize;

import android.view.View;

/** Hooks view clicks and, on the main thread, tells the clicked view's tracker. */
class ClickTracker {
    static final String TAG = ClickTracker.class.getSimpleName();
    final ViewTrackerFactory viewRegistry;
    final MainThreadExecutor executor;

    ClickTracker(ViewTrackerFactory tracker) {
        viewRegistry = tracker;
        executor = tracker.getExecutor();
        try {
            // If the method can't be found, the failure is logged and clicks stay unhooked.
            MethodHooks.hook(View.class.getMethod("performClick"), new ViewClickHandler(this, null));
        } catch (NoSuchMethodException e) {
            Logger.warn(TAG, e.getMessage(), e);
        }
    }
}
