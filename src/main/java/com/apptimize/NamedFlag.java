package com.apptimize;

/**
 * A flag node defined under a key.
 */
class NamedFlag extends BuildFlags {
    private final String key;

    NamedFlag(String key) {
        this.key = key;
    }

    String getKey() {
        return key;
    }
}
