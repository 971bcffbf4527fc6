/*
 * Passes its key and value straight to NamedFlag and adds nothing.
 */
package com.apptimize;

/**
 * A named flag that is scoped rather than plain.
 */
class ScopedFlag extends NamedFlag {
    ScopedFlag(String key, SettingValue value) {
        super(key, value);
    }
}
