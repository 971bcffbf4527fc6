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

    BooleanPreferenceReadTask(PreferenceStore preferenceStore, AtomicReference atomicReference, Context context, String str, boolean z) {
        this.store = preferenceStore;
        this.value = atomicReference;
        this.appContext = context;
        this.key = str;
        this.defValue = z;
    }

    @Override
    public void run() {
        StrictMode.ThreadPolicy policy = StrictMode.allowThreadDiskReads();
        try {
            this.value.set(PreferenceStore.access$000(this.store, this.appContext).getBoolean(this.key, this.defValue));
        } finally {
            StrictMode.setThreadPolicy(policy);
        }
    }
}
