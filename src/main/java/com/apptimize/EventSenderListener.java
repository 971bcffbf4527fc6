/*
 * Routes dashboard command data to the ViewManager. Config data is applied at once, experiment
 * data is applied to the dispatcher's current activity, and completion tells the manager it has
 * started; other kinds are ignored.
 */
package com.apptimize;

import android.app.Activity;

import org.json.JSONObject;

/**
 * Hands the dashboard's commands to the ViewManager: experiments to preview, the session config, the end of a batch.
 */
class EventSenderListener implements CommandHandler {
    final ViewManager viewManager;

    EventSenderListener(ViewManager viewManager) {
        this.viewManager = viewManager;
    }

    @Override
    public void onUserData(JSONObject data) {
    }

    @Override
    public void onSessionData(JSONObject data) {
    }

    @Override
    public void onConfigData(JSONObject data) {
        viewManager.applyConfig(data);
    }

    @Override
    public void onExperimentData(final JSONObject data) {
        // The task is posted to the dispatcher and reads the activity only when it runs. It does
        // nothing if there is no activity at that moment.
        viewManager.dispatcher.post(() -> {
            Activity activity = viewManager.dispatcher.getActivity();
            if (activity != null) {
                viewManager.applyBindings(activity, data);
            }
        });
    }

    @Override
    public void onEventData(JSONObject data) {
    }

    @Override
    public void onErrorData(JSONObject data) {
    }

    @Override
    public void onComplete() {
        viewManager.notifyStarted();
    }
}
