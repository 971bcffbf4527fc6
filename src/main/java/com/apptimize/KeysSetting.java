/*
 * Adapts a ConfigKeys to the Setting interface. A JSON object that is set is merged into the keys
 * under the default qualifier, and reading the value builds the JSON back from the keys.
 */
package com.apptimize;

import org.json.JSONObject;

/** A setting that keeps the values of a ConfigKeys, saved as one JSON object under its key. */
class KeysSetting implements Setting<JSONObject> {
    private final String key;
    private final ConfigKeys keys;

    KeysSetting(String key, ConfigKeys keys) {
        this.key = key;
        this.keys = keys;
    }

    @Override
    public String getKey() {
        return key;
    }

    @Override
    public void setValue(JSONObject value) {
        // A null value is ignored rather than merged, so it never changes the keys.
        if (value != null) {
            keys.merge(KeyQualifier.DEFAULT, JsonUtils.toMap(value));
        }
    }

    @Override
    public boolean isUnset() {
        // The setting counts as unset exactly when the keys' view holds no entries.
        return keys.getView().isEmpty();
    }

    @Override
    public JSONObject getValue() {
        return keys.toJson();
    }
}
