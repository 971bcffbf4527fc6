/*
 * A mutable pair of a parser and a setting, both null until set, reached through static accessors.
 * Each setter returns the value it stored, so assigning and using it fit in one expression.
 */
package com.apptimize;

/**
 * Pairs a setting of a SettingsStore with the parser that reads its stored string back.
 */
class SettingEntry<T> {
    private JsonParser<T> parser;
    private Setting<T> setting;

    SettingEntry(AccessMarker marker) {
    }

    static JsonParser getParser(SettingEntry entry) {
        return entry.parser;
    }

    static JsonParser setParser(SettingEntry entry, JsonParser parser) {
        return entry.parser = parser;
    }

    static Setting getSetting(SettingEntry entry) {
        return entry.setting;
    }

    static Setting setSetting(SettingEntry entry, Setting setting) {
        return entry.setting = setting;
    }
}
