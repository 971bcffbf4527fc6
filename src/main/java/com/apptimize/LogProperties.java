/*
 * A map with two entries, the message and the details, each put under the key at its position in a
 * fixed two-element array.
 */
package com.apptimize;

import java.util.HashMap;

/**
 * The properties of a tracked log message: the message and its encrypted details.
 */
class LogProperties extends HashMap<String, Object> {
    private static final String[] keys = {"", ""};

    LogProperties(EventTracker tracker, String message, String details) {
        put(keys[0], message);
        put(keys[1], details);
    }
}
