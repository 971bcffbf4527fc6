/*
 * Edits the store's shared preferences through a PreferenceModifier and writes the edit
 * synchronously with commit when run. The modifier gets both the current preferences and the
 * editor.
 */
package com.apptimize;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.StrictMode;

class PreferenceEditTask extends DebugFlags {
    final Context appContext;
    final PreferenceModifier modifier;
    final PreferenceStore store;

    PreferenceEditTask(PreferenceStore preferenceStore, Context context, PreferenceModifier preferenceModifier) {
        this.store = preferenceStore;
        this.appContext = context;
        this.modifier = preferenceModifier;
    }

    @Override
    public void run() {
        SharedPreferences prefs = PreferenceStore.preferencesOf(this.store, this.appContext);
        // The preferences are fetched before writes are permitted. Disk writes are then allowed
        // only for the edit and commit, and the finally block restores the old policy.
        StrictMode.ThreadPolicy policy = StrictMode.allowThreadDiskWrites();
        try {
            SharedPreferences.Editor editor = prefs.edit();
            this.modifier.apply(prefs, editor);
            editor.commit();
        } finally {
            StrictMode.setThreadPolicy(policy);
        }
    }
}
