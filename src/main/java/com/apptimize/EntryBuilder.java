/*
 * Builds an upload entry fluently over one JSONObject with a self-typed parameter: the constructor
 * stores the concrete class's simple name under "type", and each setter goes through put and
 * returns the builder as its subclass type.
 */
package com.apptimize;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base of the upload-entry builders (B: the builder itself, E: the form it builds): collects the
 * entry's type, common and own fields as JSON.
 */
abstract class EntryBuilder<B extends EntryBuilder<B, E>, E> {
    final JSONObject json = new JSONObject();

    EntryBuilder() {
        put("type", getClass().getSimpleName());
    }

    @SuppressWarnings("unchecked")
    B put(String key, Object value) {
        try {
            json.put(key, JSONObject.wrap(value));
        } catch (JSONException e) {
            Logger.warn(EventUploader.TAG, "", e);
        }
        // The unchecked cast holds as long as each subclass names itself as B.
        return (B) this;
    }

    B setTime(long time) { return put("time", time); }

    B setOffset(long offset) { return put("offset", offset); }

    B setSessionStart(long sessionStart) { return put("sessionStart", sessionStart); }

    B setIdentity(Map<String, Object> identity) { return put("identity", identity); }
}
