/*
 * Holds one key and boolean value and stages them into a SharedPreferences editor when apply runs;
 * the write takes effect only once the caller commits or applies that editor.
 */
package com.apptimize;

import android.content.SharedPreferences;

class BooleanPreferenceWriter implements PreferenceModifier {
    final String key;
    final boolean value;
    final PreferenceStore preferenceStore;

    BooleanPreferenceWriter(PreferenceStore preferenceStore, String key, boolean value) {
        this.preferenceStore = preferenceStore;
        this.key = key;
        this.value = value;
    }

    @Override
    public void apply(SharedPreferences preferences, SharedPreferences.Editor editor) {
        editor.putBoolean(this.key, this.value);
    }
}
