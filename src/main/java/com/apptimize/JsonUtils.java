/*
 * Copies a JSONObject's top-level entries into a HashMap, and compares values with numbers matched
 * by their JSON text.
 */
package com.apptimize;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Converts JSON objects to maps and compares values as JSON does.
 */
final class JsonUtils {
    static Map<String, Object> toMap(JSONObject json) {
        Map<String, Object> map = new HashMap<String, Object>();
        for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
            String key = keys.next();
            // opt keeps nested objects and arrays as JSON types; they are not turned into maps.
            map.put(key, json.opt(key));
        }
        return map;
    }

    static Map<String, String> toStringMap(JSONObject json) {
        return MapUtils.castValues(toMap(json), String.class);
    }

    // Numbers are equal when they have the same JSON form.
    static boolean valuesEqual(Object a, Object b) throws JSONException {
        if (a instanceof Number && b instanceof Number) {
            // For example, Integer 1 and Long 1 both give "1" and so are equal, although equals on
            // the boxed values is false. Values that are not both numbers go to MapUtils.equal.
            return JSONObject.numberToString((Number) a).equals(JSONObject.numberToString((Number) b));
        }
        return MapUtils.equal(a, b);
    }
}
