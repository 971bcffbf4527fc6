/*
 * Subclasses decide how the key resolves in an event context. The base class writes the key under
 * its field name when a condition is serialised, and by default treats values as non-versions.
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Source of a condition's value, named by a key under one field of the condition JSON.
 */
abstract class ValueSource {
    private final String field;
    final String key;

    ValueSource(String field, String key) {
        this.field = field;
        this.key = key;
    }

    void writeTo(JSONObject json) throws JSONException {
        json.put(field, key);
    }

    // Whether the values of this source compare as versions.
    boolean comparesAsVersions(EventContext context) {
        return false;
    }

    abstract Object resolve(EventContext context);

    void onMissingValue() {
    }
}
