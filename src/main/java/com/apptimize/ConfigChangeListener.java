/*
 * Acts as a ConfigManager listener that, on each config or experiment change notice, asks the
 * ViewManager to refresh the views it tracks.
 */
package com.apptimize;

/**
 * Told when the config or experiments changed: makes the ViewManager refresh all tracked views.
 */
class ConfigChangeListener implements ConfigManager.Listener {
    final ViewManager viewManager;

    ConfigChangeListener(ViewManager viewManager) {
        this.viewManager = viewManager;
    }

    @Override
    public void onConfigChanged() {
        viewManager.refresh();
    }
}
