/*
 * Holds a key prefix for each qualifier; getUnqualifiedKey strips that prefix from a key and
 * returns null for a key that does not start with it.
 */
package com.apptimize;

/**
 * Namespaces config keys by a prefix.
 */
enum KeyQualifier {
    DEFAULT("");

    private final String prefix;

    KeyQualifier(String prefix) {
        this.prefix = prefix;
    }

    String getPrefix() {
        return prefix;
    }

    String getUnqualifiedKey(String key) {
        return key.startsWith(prefix) ? key.substring(prefix.length()) : null;
    }
}
