/*
 * Compares the id captured when the callback was built with the current settings' id. Only on a
 * match does it build a new ChangeSet from the experiments, apply it to every tracked view and
 * flush the updates.
 */
package com.apptimize;

import java.util.List;

/**
 * Run when the experiments are ready: if no other change set came in meanwhile, installs theirs on all views.
 */
class ApplyExperimentsCallback extends DebugFlags {
    final ViewManager viewManager;
    final Integer lastId;
    final List<ExperimentGroup> experiments;

    ApplyExperimentsCallback(ViewManager viewManager, Integer lastId, List<ExperimentGroup> experiments) {
        this.viewManager = viewManager;
        this.lastId = lastId;
        this.experiments = experiments;
    }

    @Override
    public void run() {
        // Every ChangeSet gets a new id, so any replacement of the settings since this callback
        // was built makes this run do nothing.
        if (lastId.equals(viewManager.settings.getId())) {
            viewManager.settings = ChangeSet.create(experiments);
            for (ViewWrapper wrapper : viewManager.getAllViews()) {
                wrapper.applySettings(viewManager.settings);
            }
            viewManager.flushUpdates();
        }
    }
}
