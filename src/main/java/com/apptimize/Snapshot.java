/*
 * Parses one variant from JSON: an optional numeric id and a required array of conditions, each
 * built by Condition.fromJson with the session controller. Given an event context, it later splits
 * those conditions into the ones that hold and the ones that do not. Each list is turned back into
 * JSON for that context.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One variant of a test run: its id and the conditions it is shown under.
 */
class Snapshot {
    private final Long id;
    private final List<Condition> conditions = new ArrayList<Condition>();

    Snapshot(JSONObject json, SessionController config) throws JSONException {
        // A missing id gives null rather than an error; getLong throws JSONException when the
        // value cannot be read as a number.
        id = json.has("id") ? json.getLong("id") : null;
        // The conditions array is required: getJSONArray throws JSONException when it is absent,
        // and the constructor fails.
        JSONArray array = json.getJSONArray("conditions");
        for (int i = 0; i < array.length(); i++) {
            // Conditions keep the order of the JSON array.
            conditions.add(Condition.fromJson(array.getJSONObject(i), config));
        }
    }

    Long getId() {
        return id;
    }

    // The conditions that hold in the context
    JSONArray buildValue(EventContext context) {
        return Condition.toJsonArrayFor(Condition.filterMatching(conditions, context), context);
    }

    // The conditions that do not hold in the context
    JSONArray buildDetails(EventContext context) {
        return Condition.toJsonArrayFor(Condition.filterNotMatching(conditions, context), context);
    }
}
