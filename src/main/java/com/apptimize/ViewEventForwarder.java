package com.apptimize;

import android.view.View;

/**
 * Implements the view event listener interface and forwards the
 * events to the ViewManager.
 */
class ViewEventForwarder implements ViewEventListener {
    final ViewManager manager;
    ViewEventForwarder(ViewManager manager) {
        this.manager = manager;
    }

    @Override
    public void onViewBound(ValueWrapper value, View view) {
        manager.trackBindingView(value, view);
    }

    @Override
    public void onViewUnbound(ValueWrapper value) {
        manager.removeBinding(value);
    }
}
