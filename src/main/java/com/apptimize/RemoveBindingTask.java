/*
 * Removes one value from the view manager's cache, then flushes updates; the removal comes first,
 * so the flush runs against a cache without that value.
 */
package com.apptimize;

/**
 * Stops tracking a bound value and sends the views without it.
 */
class RemoveBindingTask extends DebugFlags {
    final ViewManager viewManager;
    final ValueWrapper value;

    RemoveBindingTask(ViewManager viewManager, ValueWrapper value) {
        this.viewManager = viewManager;
        this.value = value;
    }

    @Override
    public void run() {
        viewManager.viewCache.remove(value);
        viewManager.flushUpdates();
    }
}
