/*
 * A setting names its storage key and reports whether it is unset; reading the value may fail with
 * JSONException.
 */
package com.apptimize;

import org.json.JSONException;

/**
 * A persisted, typed setting: its storage key and its value in memory.
 */
interface Setting<T> {
    String getKey();

    void setValue(T value);

    boolean isUnset();

    T getValue() throws JSONException;
}
