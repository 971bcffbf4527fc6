/*
 * Forwards view lifecycle callbacks to a ViewManager: a new view is tracked together with the
 * entry the adapter tracker returns for its object, activity events record visibility, and object
 * changes or removals show or hide the object.
 */
package com.apptimize;

import android.app.Activity;
import android.view.View;

class LifecycleListener implements ViewListener {
    final ViewManager viewManager;

    private LifecycleListener(ViewManager viewManager) {
        this.viewManager = viewManager;
    }

    @Override
    public void onEvent(Object obj) {
    }

    @Override
    public void onViewEvent(Object obj, View v) {
        // A null view is skipped, so neither tracking nor the adapter lookup happens.
        if (v != null) {
            this.viewManager.trackObjectView(
                    obj,
                    v,
                    this.viewManager.viewTracker.getAdapterTracker().lookup(obj));
        }
    }

    @Override
    public void onActivityEvent(Object obj, Activity activity) {
        this.viewManager.recordVisibility(obj, activity);
    }

    @Override
    public void onObjectChanged(Object obj) {
        this.viewManager.showObject(obj);
    }

    @Override
    public void onObjectRemoved(Object obj) {
        this.viewManager.hideObject(obj);
    }

    /**
     * The marker is ignored; this is the only constructor callable outside the class.
     */
    LifecycleListener(ViewManager viewManager, AccessMarker marker) {
        this(viewManager);
    }
}
