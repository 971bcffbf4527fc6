/*
 * Keeps the name, type, subtype and default as final package fields; ExampleActivity passes a null
 * subtype for both of its variables.
 */
package com.apptimize;

/**
 * A named, typed variable whose value comes from the server, with a default.
 */
public class ApptimizeVar<T> {
    final String name;
    final Class<T> type;
    final String subtype;
    final T defaultValue;

    public ApptimizeVar(String name, Class<T> type, String subtype, T defaultValue) {
        this.name = name;
        this.type = type;
        this.subtype = subtype;
        this.defaultValue = defaultValue;
    }
}
