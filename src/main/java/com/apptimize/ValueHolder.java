/*
 * Each update replaces the held string and overwrites the shared ClassRegistry entry keyed by this
 * class.
 */
package com.apptimize;

/**
 * Holds a string value for EventTracker and registers it under its class key.
 */
class ValueHolder {
    String value;

    ValueHolder(EventTracker tracker, Object marker) {
    }

    void update(Object marker, String value) {
        this.value = value;
        ClassRegistry.values.put(ClassRegistry.keyFor(ValueHolder.class), value);
    }
}
