package com.apptimize;

import android.app.Activity;

/**
 * Runs the delegate only while the state cache is absent or not enabled, and starts Apptimize
 * if running the delegate enabled it.
 */
class GuardedTask implements ActivityEventListener {
    private final StateCache stateCache;
    private final ActivityEventListener delegate;

    public GuardedTask(StateCache stateCache, ActivityEventListener callIfSettingsDisabled) {
        this.stateCache = stateCache;
        this.delegate = callIfSettingsDisabled;
    }

    @Override
    public void onEvent() {
        if (stateCache == null || !stateCache.isEnabled()) {
            delegate.onEvent();

            if (stateCache != null && stateCache.isEnabled()) {
                // Running the delegate enabled the state, so start initialization
                ApptimizeStarter.initialize();
            }
        }
    }

    @Override
    public void onActivityEvent(final Activity activity) {
        if (stateCache == null || !stateCache.isEnabled()) {
            delegate.onActivityEvent(activity);

            if (stateCache != null && stateCache.isEnabled()) {
                // Running the delegate enabled the state, so start initialization
                ApptimizeStarter.initialize();
            }
        }
    }
}
