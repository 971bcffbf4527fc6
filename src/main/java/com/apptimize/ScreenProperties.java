/*
 * A property map with a single entry under a fixed key: the screen name passed to the constructor.
 */
package com.apptimize;

import java.util.HashMap;

/**
 * The properties of a tracked screen: its name.
 */
class ScreenProperties extends HashMap<String, Object> {
    private static final String key = "";

    ScreenProperties(EventTracker tracker, String screen) {
        put(key, screen);
    }
}
