/*
 * Forwards Android activity lifecycle callbacks to a shared ConfigManager. Starts and resumes
 * notify the event logger and raise the activity count, pauses and stops notify the logger and
 * network client and lower it, and a resume may also refresh state. Every handler does nothing
 * once configManager.shutdown is set.
 */
package com.apptimize;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

class ActivityLifecycleListener implements Application.ActivityLifecycleCallbacks {
    final ConfigManager configManager;

    ActivityLifecycleListener(ConfigManager configManager) {
        this.configManager = configManager;
    }

    /**
     * Shared by pause and stop, so one activity going through start, resume, pause and stop
     * changes the count by +1, +1, -1, -1 and ends where it began.
     */
    public void onSessionPaused() {
        if (configManager.shutdown) return;
        configManager.eventLogger.onPause();
        configManager.networkClient.onPause();

        configManager.adjustActivityCount(-1);
    }
    @Override
    public void onActivityResumed(Activity activity) {
        if (configManager.shutdown) return;
        configManager.eventLogger.onResume();

        // Refresh runs when not opted out, or when AppInfoHelper reports the activity as
        // explicitly enabled.
        if (!configManager.optedOut || AppInfoHelper.isExplicitlyEnabled(activity)) {
            configManager.refreshState();
        }

        configManager.adjustActivityCount(1);
    }
    @Override
    public void onActivityStarted(Activity activity) {
        if (configManager.shutdown) return;
        configManager.eventLogger.onResume();

        configManager.adjustActivityCount(1);
    }

    @Override
    public void onActivityPaused(Activity activity) {
        onSessionPaused();
    }
    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }
    @Override
    public void onActivityStopped(Activity activity) {
        onSessionPaused();
    }
    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }
    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
