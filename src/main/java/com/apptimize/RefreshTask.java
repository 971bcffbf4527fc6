/*
 * Applies the view manager's settings to every tracked view wrapper in turn; when built with
 * fullRefresh, it then flushes updates so the views are sent again.
 */
package com.apptimize;

/**
 * Re-applies the current change set to every tracked view tree; a full refresh also sends the views again.
 */
class RefreshTask extends DebugFlags {
    final ViewManager viewManager;
    final boolean fullRefresh;

    RefreshTask(ViewManager viewManager, boolean fullRefresh) {
        this.viewManager = viewManager;
        this.fullRefresh = fullRefresh;
    }

    @Override
    public void run() {
        for (ViewWrapper wrapper : viewManager.getAllViews()) {
            wrapper.applySettings(viewManager.settings);
        }
        if (fullRefresh) {
            viewManager.flushUpdates();
        }
    }
}
