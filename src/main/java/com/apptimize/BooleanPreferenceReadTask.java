/*
 * Reads one boolean preference when run and stores the result in a shared AtomicReference. The
 * caller that supplied the reference reads the value from it after the task has executed.
 * SharedPreferences.getBoolean yields defValue when the key is absent.
 */
package com.apptimize;

import android.content.Context;
import android.os.StrictMode;

import java.util.concurrent.atomic.AtomicReference;

class BooleanPreferenceReadTask extends DebugFlags {
    final Context appContext;
    final boolean defValue;
    final String key;
    final PreferenceStore store;
    final AtomicReference value;

    BooleanPreferenceReadTask(PreferenceStore preferenceStore, AtomicReference value, Context context, String key, boolean defValue) {
        this.store = preferenceStore;
        this.value = value;
        this.appContext = context;
        this.key = key;
        this.defValue = defValue;
    }

    @Override
    public void run() {
        // Disk reads are allowed on this thread only for the fetch, and the finally block restores
        // the previous policy even if the read throws.
        StrictMode.ThreadPolicy policy = StrictMode.allowThreadDiskReads();
        try {
            this.value.set(PreferenceStore.preferencesOf(this.store, this.appContext).getBoolean(this.key, this.defValue));
        } finally {
            StrictMode.setThreadPolicy(policy);
        }
    }
}
