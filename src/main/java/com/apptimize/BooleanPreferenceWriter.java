package com.apptimize;

import android.content.SharedPreferences;

class BooleanPreferenceWriter implements PreferenceModifier {
    final String key;
    final boolean value;
    final PreferenceStore preferenceStore;

    BooleanPreferenceWriter(PreferenceStore preferenceStore, String s, boolean flag) {
        this.preferenceStore = preferenceStore;
        this.key = s;
        this.value = flag;
    }

    @Override
    public void apply(SharedPreferences sharedpreferences, SharedPreferences.Editor editor) {
        editor.putBoolean(this.key, this.value);
    }
}
