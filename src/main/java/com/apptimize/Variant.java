/*
 * Wraps a JSON descriptor and converts lists of wrappers to and from a JSONArray; join renders a
 * whole path as compact JSON array text.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/** One segment of a locator path that identifies an activity, bound value, list item or view. */
class Variant {
    final JSONObject descriptor;

    Variant(JSONObject descriptor) {
        this.descriptor = descriptor;
    }

    static List<Variant> fromJsonArray(JSONArray array) {
        List<Variant> variants = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            // optJSONObject gives null for an element that is not an object, so such an element
            // becomes a variant with a null descriptor instead of failing.
            variants.add(new Variant(array.optJSONObject(i)));
        }
        return variants;
    }

    static JSONArray toJsonArray(List<Variant> variants) {
        JSONArray array = new JSONArray();
        for (Variant variant : variants) {
            array.put(variant.descriptor);
        }
        return array;
    }

    static String join(List<Variant> variants) {
        return toJsonArray(variants).toString();
    }
}
