/*
 * Running this task asks its SettingsStore to save every setting through saveAll.
 */
package com.apptimize;

/**
 * Saves the changed settings of a SettingsStore when its trigger fires.
 */
class SaveTask extends DebugFlags {
    final SettingsStore store;

    SaveTask(SettingsStore store) {
        this.store = store;
    }

    @Override
    public void run() {
        store.saveAll();
    }
}
