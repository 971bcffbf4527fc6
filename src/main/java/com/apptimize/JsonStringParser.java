package com.apptimize;

import org.json.JSONObject;

/**
 * Class for parsing JSON strings into JSONObjects.
 */
final class JsonStringParser implements JsonParser<JSONObject> {

    @Override
    public JSONObject parse(String content) {
        return new JSONObject(content);
    }

}
