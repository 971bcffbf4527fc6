/*
 * Immutable pair held in public final fields; the constructor takes the key before the value.
 */
package com.apptimize;

public class StringPair {
    public final String value;
    public final String key;

    public StringPair(String key, String value) {
        this.key = key;
        this.value = value;
    }
}
