/*
 * Runs tasks on the main thread: inline when the caller is already on it, otherwise posted to a
 * Handler on the main looper. It also keeps a weak reference to the current activity, dropped when
 * that activity pauses or is destroyed. The beforeRead and beforeWrite guards throw unless they
 * are called on the main thread.
 */
package com.apptimize;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import java.lang.ref.WeakReference;

/**
 * Runs the view-binding work on the main thread and keeps the activity that work is done for.
 */
class MainThreadExecutor {
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * A weak reference, so a held activity can still be garbage collected; getActivity returns
     * null once the reference is cleared or collected.
     */
    private WeakReference<Activity> activity = new WeakReference<>(null);

    void execute(Runnable task) {
        if (AppInfoHelper.isMainThread()) {
            task.run();
        } else {
            post(task);
        }
    }

    void post(Runnable task) {
        handler.post(task);
    }

    void postOnLayout(View view, Runnable task) {
        view.post(task);
    }

    /**
     * Removes only the tasks and messages of this handler; tasks queued on a view through
     * postOnLayout are not removed.
     */
    void clearPending() {
        handler.removeCallbacksAndMessages(null);
    }

    void setActivity(Activity activity) {
        if (activity == null) {
            throw new IllegalArgumentException();
        }
        this.activity = new WeakReference<>(activity);
    }

    Activity getActivity() {
        return activity.get();
    }

    void assertOnMainThread() {
        if (!AppInfoHelper.isMainThread()) {
            throw new IllegalStateException();
        }
    }

    void beforeRead() {
        assertOnMainThread();
    }

    void beforeWrite() {
        assertOnMainThread();
    }

    void onActivityPaused(Activity activity) {
        onActivityDestroyed(activity);
    }

    void onActivityDestroyed(Activity activity) {
        // Clears the reference only when the given activity is the one held, so a late callback
        // from an older activity leaves a newer one in place.
        if (this.activity.get() == activity) {
            this.activity.clear();
        }
    }
}
