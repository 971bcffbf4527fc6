/*
 * Gets a stable identifier as part of a SharedPreferences edit. It reads the stored value and,
 * only when there is none, makes a random UUID and puts it into the editor, so the identifier
 * persists once the edit is committed. The result goes into the AtomicReference so the code that
 * supplied it can read it after apply returns.
 */
package com.apptimize;

import android.content.SharedPreferences;

import java.util.UUID;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Reads the stored identifier inside an edit, creating and storing a new one when there is none.
 */
class StoredStringReader implements PreferenceModifier {
    final AtomicReference<String> result;

    StoredStringReader(AtomicReference<String> result) {
        this.result = result;
    }

    @Override
    public void apply(SharedPreferences preferences, SharedPreferences.Editor editor) {
        String value = preferences.getString(AppInfoHelper.stringTable[37], null);
        if (value == null) {
            value = UUID.randomUUID().toString();
            editor.putString(AppInfoHelper.stringTable[37], value);
        }
        result.set(value);
    }
}
