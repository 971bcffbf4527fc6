/*
 * Starts tracking a bound value in four steps. It finds the activity for the bound view's context,
 * then gets or creates the view wrapper for the value in that activity. Next it activates, through
 * the configManager, the matchers ViewManager finds for that activity and value. Finally it
 * attaches layout listeners to the bound view with that wrapper, which is why the wrapper must
 * exist before the last step.
 */
package com.apptimize;

import android.app.Activity;
import android.view.View;

/**
 * Starts tracking a value bound to a view: its view tree, its activated matchers and its listeners.
 */
class TrackBindingTask extends DebugFlags {
    final ViewManager viewManager;
    final ValueWrapper value;
    final View boundTo;

    TrackBindingTask(ViewManager viewManager, ValueWrapper value, View boundTo) {
        this.viewManager = viewManager;
        this.value = value;
        this.boundTo = boundTo;
    }

    @Override
    public void run() {
        Activity activity = AppInfoHelper.findActivity(boundTo.getContext());
        ViewWrapper wrapper = viewManager.getOrCreateBindingView(activity, value, boundTo);
        viewManager.configManager.activate(viewManager.getBindingMatchers(activity, value));
        viewManager.attachLayoutListeners(wrapper, boundTo);
    }
}
