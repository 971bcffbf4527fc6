/*
 * Fills a map with a thrown exception's class name and its message, under the two keys of the keys
 * table. The message value is null when the exception has none.
 */
package com.apptimize;

import java.util.HashMap;

/**
 * The properties of a tracked exception: its class and message.
 */
class ExceptionProperties extends HashMap<String, Object> {
    private static final String[] keys = {"", ""};

    ExceptionProperties(EventTracker tracker, Exception exception) {
        put(keys[0], exception.getClass().getName());
        put(keys[1], exception.getMessage());
    }
}
