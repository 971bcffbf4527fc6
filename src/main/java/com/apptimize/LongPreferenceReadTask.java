package com.apptimize;

import android.content.Context;
import android.os.StrictMode;

import java.util.concurrent.atomic.AtomicReference;

class LongPreferenceReadTask extends DebugFlags {
    final Context appContext;
    final long defValue;
    final String key;
    final PreferenceStore store;
    final AtomicReference value;

    LongPreferenceReadTask(PreferenceStore preferenceStore, AtomicReference atomicReference, Context context, String str, long j) {
        this.store = preferenceStore;
        this.value = atomicReference;
        this.appContext = context;
        this.key = str;
        this.defValue = j;
    }

    @Override
    public void run() {
        StrictMode.ThreadPolicy policy = StrictMode.allowThreadDiskReads();
        try {
            this.value.set(PreferenceStore.access$000(this.store, this.appContext).getLong(this.key, this.defValue));
        } finally {
            StrictMode.setThreadPolicy(policy);
        }
    }
}
