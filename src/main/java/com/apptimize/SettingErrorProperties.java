/*
 * Builds the two properties of a save failure: the failing setting's key and the exception
 * message.
 */
package com.apptimize;

import java.util.HashMap;

import org.json.JSONException;

/**
 * Event properties of a setting that could not be saved: its key and the error.
 */
class SettingErrorProperties extends HashMap<String, Object> {
    private static final String[] keys = {"", ""};

    SettingErrorProperties(SettingsStore store, SettingEntry entry, JSONException e) {
        // The entry must already hold a setting, or getSetting returns null and getKey fails.
        put(keys[0], SettingEntry.getSetting(entry).getKey());
        put(keys[1], e.getMessage());
    }
}
