/*
 * Lists the SDK's own event kinds. Each wire name is the constant's name in lower case, taken
 * under Locale.ROOT so the device locale cannot change it.
 */
package com.apptimize;

/**
 * The SDK's own diagnostic and metric events, each with its wire name.
 */
enum EventType {
    CERTIFICATE, TYPE_MISMATCH, SCREEN, LOG_MESSAGE, INVOCATION_TRACKED, ACTION, DEFAULT,
    SETTING_SAVE_FAILED, CACHED_CONFIG, STATE_CHANGE, CONFLICT, COMPOUND_CONTAINER;

    String getName() {
        return name().toLowerCase(java.util.Locale.ROOT);
    }
}
