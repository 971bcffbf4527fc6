/*
 * Parses the server's test run into one Snapshot per entry of its variants array, in array order.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A test run that the server sends: the variants whose conditions this device is to check.
 */
class JsonTestRun {
    private final List<Snapshot> snapshots = new ArrayList<Snapshot>();

    static JsonTestRun fromJson(JSONObject json, SessionController config) throws JSONException, MissingValueException {
        JSONArray variants = json.optJSONArray("variants");
        // A missing or non-array variants key throws MissingValueException instead of giving an
        // empty run. An empty array gives a run with no snapshots.
        if (variants == null) {
            throw new MissingValueException("variants");
        }
        JsonTestRun run = new JsonTestRun();
        for (int i = 0; i < variants.length(); i++) {
            // getJSONObject throws JSONException when an entry is not an object, which ends the
            // whole parse.
            run.snapshots.add(new Snapshot(variants.getJSONObject(i), config));
        }
        return run;
    }

    List<Snapshot> getSnapshots() {
        return snapshots;
    }
}
