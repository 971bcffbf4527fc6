/*
 * Receives both the preferences and their editor, so one callback can read current values and
 * stage edits.
 */
package com.apptimize;

import android.content.SharedPreferences;

/**
 * A callback that reads or edits the SDK's preferences inside a PreferenceEditTask.
 */
interface PreferenceModifier {
    void apply(SharedPreferences preferences, SharedPreferences.Editor editor);
}
