/*
 * Declares callbacks for config state changes, resets, and transitions between ConfigState values
 * tagged with their source.
 */
package com.apptimize;

public interface StateListener
{
    void onStateChanged(boolean libraryDisabled, ExperimentSet affectedExperiments);
    void onReset();
    void onTransition(ConfigState oldState, ConfigState newState, StateChangeSource source);
}
