/*
 * A JSONObject filled in its constructor under the name and default keys; with org.json, putting a
 * null default removes that key.
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The description of one declared variable: its name and default value.
 */
class VariableJson extends JSONObject {
    VariableJson(EventSender sender, ApptimizeVar<?> variable, String key, Object defaultValue) throws JSONException {
        put("name", key);
        put("default", defaultValue);
    }
}
