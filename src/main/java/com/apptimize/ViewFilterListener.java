/*
 * A runnable posted by ViewFilter; running it calls refresh on the ViewManager it was built with.
 */
package com.apptimize;

/**
 * Run when the view filter learned new view classes: makes the ViewManager refresh all tracked views.
 */
class ViewFilterListener extends DebugFlags {
    final ViewManager viewManager;

    ViewFilterListener(ViewManager viewManager) {
        this.viewManager = viewManager;
    }

    @Override
    public void run() {
        viewManager.refresh();
    }
}
