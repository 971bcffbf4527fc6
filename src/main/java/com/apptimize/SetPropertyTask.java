/*
 * Puts the value into the edit under a fixed key; as SharedPreferences.Editor defines, a null
 * value removes the key instead.
 */
package com.apptimize;

import android.content.SharedPreferences;

/**
 * Stores the given value under the key that AppInfoHelper.readStoredString reads.
 */
class SetPropertyTask implements PreferenceModifier {
    final String value;

    SetPropertyTask(String value) {
        this.value = value;
    }

    @Override
    public void apply(SharedPreferences preferences, SharedPreferences.Editor editor) {
        editor.putString(AppInfoHelper.stringTable[40], value);
    }
}
