package com.apptimize;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Root of a parsed server response: its SDK settings and, by name, the test and variable values of the
 * variant each experiment assigns (an entry without an id holds values that apply without a test).
 */
class ResponseParser {
    final SdkSettings settings;
    final Map<String, Object> values = new HashMap<>();

    private ResponseParser(SdkSettings settings) {
        this.settings = settings;
    }

    static ResponseParser fromJson(JSONObject json, SessionController context) throws JSONException, SdkException {
        JSONObject settings = json.optJSONObject("settings");
        ResponseParser parser = new ResponseParser(settings == null ? SdkSettings.defaultConfig : SdkSettings.fromJson(settings));
        JSONArray experiments = json.optJSONArray("experiments");
        for (int i = 0; experiments != null && i < experiments.length(); i++) {
            JSONObject experiment = experiments.getJSONObject(i);
            Long id = experiment.has("id") ? experiment.getLong("id") : null;
            Long variant = experiment.has("variant") ? experiment.getLong("variant") : null;
            JSONObject tests = experiment.optJSONObject("tests");
            for (Iterator<String> names = tests == null ? null : tests.keys(); names != null && names.hasNext();) {
                String name = names.next();
                parser.values.put(name, new TestSetting(name, tests.getString(name), false, id, variant));
            }
            JSONObject variables = experiment.optJSONObject("variables");
            for (Iterator<String> names = variables == null ? null : variables.keys(); names != null && names.hasNext();) {
                String name = names.next();
                JSONObject variable = variables.getJSONObject(name);
                Object value = variable.get("value");
                parser.values.put(name, variable.has("subtype")
                        ? new StringSettingValue((String) value, variable.getString("subtype"), false, id, variant)
                        : new SettingValue(value.getClass(), value, false, id, variant));
            }
        }
        return parser;
    }
}
