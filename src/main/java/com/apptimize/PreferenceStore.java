/*
 * A singleton over one private SharedPreferences file, named after this class and always opened
 * through the application context. Reads run on the calling thread with disk reads allowed under
 * StrictMode. Writes are wrapped as PreferenceEditTasks and handed to TaskScheduler.runNow.
 */
package com.apptimize;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.StrictMode;

/**
 * The SDK's preferences file: reads, and edits committed as tasks on the TaskScheduler.
 */
class PreferenceStore {
    private static final PreferenceStore instance = new PreferenceStore();

    static PreferenceStore getInstance() {
        return instance;
    }

    static void setConfig(SessionController sessionController) {
    }

    static SharedPreferences preferencesOf(PreferenceStore store, Context context) {
        return store.getPreferences(context);
    }

    private SharedPreferences getPreferences(Context context) {
        return context.getApplicationContext().getSharedPreferences(PreferenceStore.class.getName(), Context.MODE_PRIVATE);
    }

    // Opens the file early, so that it is loaded before the first read.
    void init(Context context) {
        getPreferences(context);
    }

    String getString(Context context, String key, String defValue) {
        // StrictMode would otherwise flag the disk read that the first load may need on the main
        // thread; the previous policy is restored in finally even if the read throws.
        StrictMode.ThreadPolicy policy = StrictMode.allowThreadDiskReads();
        try {
            return getPreferences(context).getString(key, defValue);
        } finally {
            StrictMode.setThreadPolicy(policy);
        }
    }

    void putString(Context context, String key, String value) {
        execute(context, (preferences, editor) -> editor.putString(key, value));
    }

    void execute(Context context, PreferenceModifier modifier) {
        TaskScheduler.runNow(new PreferenceEditTask(this, context, modifier));
    }
}
