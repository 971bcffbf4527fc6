package com.apptimize;

import android.app.Activity;

class ActivityLifecycleListener implements LifecycleListener {
    final ConfigManager configManager;

    ActivityLifecycleListener(ConfigManager configManager) {
        this.configManager = configManager;
    }

    @Override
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
}
