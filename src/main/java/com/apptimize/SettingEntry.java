package com.apptimize;

/**
 * Pairs a setting of a SettingsStore with the parser that reads its stored string back.
 */
class SettingEntry<T> {
    private JsonParser<T> parser;
    private Setting<T> setting;

    SettingEntry(AccessMarker marker) {
    }

    static JsonParser _access$200(SettingEntry entry) {
        return entry.parser;
    }

    static JsonParser _access$202(SettingEntry entry, JsonParser parser) {
        return entry.parser = parser;
    }

    static Setting _access$300(SettingEntry entry) {
        return entry.setting;
    }

    static Setting _access$302(SettingEntry entry, Setting setting) {
        return entry.setting = setting;
    }
}
