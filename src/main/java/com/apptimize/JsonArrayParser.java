/*
 * Parses a stored string as a JSON array. Malformed text throws JSONException to the caller.
 */
package com.apptimize;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Parses JSON strings into JSONArrays.
 */
final class JsonArrayParser implements JsonParser<JSONArray> {
    @Override
    public JSONArray parse(String content) throws JSONException {
        return new JSONArray(content);
    }
}
