/*
 * Adapts StateListener events onto a ConfigManager: a state change becomes a config update, a
 * reset schedules a refresh and then reports experiments processed, and a transition may notify
 * experiment listeners and hand both states to the manager.
 */
package com.apptimize;

class ControllerCallbacks
    implements StateListener
{
    final ConfigManager configManager;

    ControllerCallbacks(ConfigManager configManager) {
        this.configManager = configManager;
    }

    // ====
    // BEGIN interface StateListener

    @Override
    public void onStateChanged(boolean libraryDisabled, ExperimentSet affectedExperiments)
    {
        configManager.onConfigUpdated(libraryDisabled, affectedExperiments);
    }

    @Override
    public void onReset()
    {
        configManager.scheduleRefresh();
        configManager.notifyExperimentsProcessed();
    }

    @Override
    public void onTransition(ConfigState oldState, ConfigState newState, StateChangeSource source)
    {
        // Listeners are told only when a new state exists and the change came from a NOTIFY
        // source.
        if (newState != null && source == StateChangeSource.NOTIFY) {
            configManager.experimentNotifier.notifyListeners();
        }

        // A null new state passes without getInfo being called; a non-null one must report valid
        // info, and SILENT changes skip handling either way.
        if ((newState == null || newState.getInfo().isValid()) && source != StateChangeSource.SILENT) {
            configManager.handleStateChange(oldState, newState);
        }
    }

    // END interface StateListener
    // ====
}
