/*
 * When run, has the view manager flush its pending updates; it holds no state beyond that manager.
 */
package com.apptimize;

/**
 * Run on the main thread after an activity paused: sends the pending view updates.
 */
class PauseTask extends DebugFlags {
    final ViewManager viewManager;

    PauseTask(ViewManager viewManager) {
        this.viewManager = viewManager;
    }

    @Override
    public void run() {
        viewManager.flushUpdates();
    }
}
