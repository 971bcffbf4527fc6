package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class for parsing JSON strings into JSONObjects.
 */
final class JsonStringParser implements JsonParser<JSONObject> {

    @Override
    public JSONObject parse(String content) throws JSONException {
        return new JSONObject(content);
    }

}
