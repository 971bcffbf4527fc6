/*
 * Holds a process-wide concurrent map from a class's binary name to a stored string; lookup gives
 * the string stored under that name, or null when none is stored.
 */
package com.apptimize;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Maps a class to a string key and keeps the value last stored under it.
 */
class ClassRegistry {
    static final Map<String, String> values = new ConcurrentHashMap<>();

    static String keyFor(Class<?> type) {
        return type.getName();
    }

    /**
     * Nested classes use their binary names with '$', so Outer.Inner is found only under
     * "pkg.Outer$Inner".
     */
    static String lookup(SessionController config, Class<?> type) {
        return values.get(keyFor(type));
    }
}
