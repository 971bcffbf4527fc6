/*
 * Wraps one rule's JSON. writeJson appends it to the group's rules array, and getEvents reads its
 * events array as strings.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.List;

import lombok.SneakyThrows;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One view rule of an experiment group, kept as its JSON, with the events to send when it applies.
 */
class ExperimentRule {
    private final JSONObject json;

    ExperimentRule(JSONObject json) {
        this.json = json;
    }

    /**
     * SneakyThrows lets the checked JSONException from append pass without a throws clause.
     */
    @SneakyThrows
    void writeJson(JSONObject group) {
        group.append(RuleParser.rulesKey, json);
    }

    List<String> getEvents() {
        List<String> events = new ArrayList<String>();
        JSONArray array = json.optJSONArray(RuleParser.eventsKey);
        // A rule without an events array gives an empty list.
        for (int i = 0; array != null && i < array.length(); i++) {
            events.add(array.optString(i));
        }
        return events;
    }
}
