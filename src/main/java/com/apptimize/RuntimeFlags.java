/*
 * Static switches left at their default values, plus one instance field: a JSON entry whose string
 * form is what toString returns.
 */
package com.apptimize;

/**
 * Control-flow switches left at their defaults, and the pending event record that EventBuffer holds.
 */
class RuntimeFlags {
    static boolean toggled;
    static boolean singlePass;
    static int mode;
    static boolean branch;
    static int flowFlag;
    static int flowCounter;

    private final org.json.JSONObject entry;

    RuntimeFlags(org.json.JSONObject entry) {
        this.entry = entry;
    }

    @Override
    public String toString() {
        return entry.toString();
    }
}
