package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Root of a parsed server response, the tree that condition visitors walk.
 */
class ResponseParser {
    final JSONObject json;

    private ResponseParser(JSONObject json) {
        this.json = json;
    }

    static ResponseParser fromJson(JSONObject json, SessionController context) throws JSONException, SdkException {
        return new ResponseParser(json);
    }
}
