/*
 * Running this task asks the ViewManager to refresh every tracked view; it holds nothing but that
 * manager.
 */
package com.apptimize;

/**
 * Run on the main thread once the SDK has started: refreshes all tracked views.
 */
class StartTask extends DebugFlags {
    final ViewManager viewManager;

    StartTask(ViewManager viewManager) {
        this.viewManager = viewManager;
    }

    @Override
    public void run() {
        viewManager.refresh();
    }
}
