/*
 * Fills itself with the class name and type, and adds the index through putOpt only when it is
 * non-null; a JSONException is rethrown unchecked.
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

/** JSON description of one locator segment: view class, index and type. */
class VariantDescriptor extends JSONObject {
    VariantDescriptor(Class klass, Integer index, String type) {
        try {
            put("class", klass.getName()).put("type", type).putOpt("index", index);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
