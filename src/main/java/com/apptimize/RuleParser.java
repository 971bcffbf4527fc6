/*
 * Turns the group's rules array into ExperimentRule objects, one per element, in array order.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reads the rules of an experiment group's JSON.
 */
class RuleParser {
    // Hidden strings, left blank: the group's field of rules and a rule's field of events.
    static final String rulesKey = "";
    static final String eventsKey = "";

    static List<ExperimentRule> parse(JSONObject group) {
        List<ExperimentRule> rules = new ArrayList<ExperimentRule>();
        // A missing or non-array field yields an empty list, and an element that is not an object
        // reaches ExperimentRule as null, because optJSONObject returns null for it.
        JSONArray array = group.optJSONArray(rulesKey);
        for (int i = 0; array != null && i < array.length(); i++) {
            rules.add(new ExperimentRule(array.optJSONObject(i)));
        }
        return rules;
    }
}
