/*
 * Does the same for an object shown in a list view, in three steps. It gets or creates the
 * object's wrapper for the list view and index, then looks up the object's matchers for that
 * index. Last, it attaches layout listeners to the list view with the wrapper. The boxed index is
 * passed through unchanged.
 */
package com.apptimize;

import android.view.View;

/**
 * Starts tracking a list object shown in a list view: its view tree, its matchers and its listeners.
 */
class TrackObjectTask extends DebugFlags {
    final ViewManager viewManager;
    final Object object;
    final View listView;
    final Integer index;

    TrackObjectTask(ViewManager viewManager, Object object, View listView, Integer index) {
        this.viewManager = viewManager;
        this.object = object;
        this.listView = listView;
        this.index = index;
    }

    @Override
    public void run() {
        ViewWrapper wrapper = viewManager.getOrCreateObjectView(object, listView, index);
        viewManager.getObjectMatchers(object, index);
        viewManager.attachLayoutListeners(wrapper, listView);
    }
}
