/*
 * An immutable BuildFlags node that pairs a key with its SettingValue; ResponseParser creates one
 * for each experiment variable.
 */
package com.apptimize;

/**
 * A flag node defined under a key, carrying its value.
 */
class NamedFlag extends BuildFlags {
    private final String key;
    private final SettingValue value;

    NamedFlag(String key, SettingValue value) {
        this.key = key;
        this.value = value;
    }

    String getKey() {
        return key;
    }

    SettingValue getValue() {
        return value;
    }
}
