/*
 * Builds an in-memory tree from a response JSON and walks it with a visitor. fromJson reads the
 * settings, falling back to the default config when they are absent. It then turns each element of
 * the experiments array into an Experiment whose nodes are, in order, its tests, its variables,
 * its group and its conditions. walk visits the root, then each experiment and its nodes,
 * recording in the shared SessionHolder which experiment is current so that visitors can tell what
 * encloses each node.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Root of a parsed server response: its SDK settings and its experiments, each holding its tests (scoped flags: a
 * code block's key is built under a prefix of its own), its variables (named flags), its group and its conditions.
 * An entry without an id is an experiment without one: its values apply without a test.
 */
class ResponseParser {
    final SdkSettings settings;
    final SessionController context;
    /**
     * Kept in the order of the response's array, and walk visits the experiments in that order.
     */
    final List<Experiment> experiments = new ArrayList<>();

    private ResponseParser(SdkSettings settings, SessionController context) {
        this.settings = settings;
        this.context = context;
    }

    static ResponseParser fromJson(JSONObject json, SessionController context) throws JSONException, SdkException {
        JSONObject settings = json.optJSONObject("settings");
        // optJSONObject returns null for a missing or non-object value, which yields the default
        // config rather than an error.
        ResponseParser parser = new ResponseParser(settings == null ? SdkSettings.defaultConfig : SdkSettings.fromJson(settings), context);
        JSONArray experiments = json.optJSONArray("experiments");
        // A missing or non-array experiments value gives a parser with no experiments;
        // getJSONObject throws JSONException if an element is not an object.
        for (int i = 0; experiments != null && i < experiments.length(); i++) {
            JSONObject entry = experiments.getJSONObject(i);
            // An absent id or variant stays null, while a present value that cannot be read as a
            // number makes getLong throw JSONException.
            Long id = entry.has("id") ? entry.getLong("id") : null;
            Long variant = entry.has("variant") ? entry.getLong("variant") : null;
            // Any exception from a later field propagates out of fromJson, so no partially built
            // parser is ever returned.
            Experiment experiment = new Experiment(id);
            parser.experiments.add(experiment);
            JSONObject tests = entry.optJSONObject("tests");
            for (Iterator<String> names = tests == null ? null : tests.keys(); names != null && names.hasNext();) {
                String name = names.next();
                // Each test becomes a ScopedFlag over a TestSetting holding the test's string
                // together with the enclosing experiment's id and variant, either of which may be
                // null.
                experiment.nodes.add(new ScopedFlag(name, new TestSetting(name, tests.getString(name), false, id, variant)));
            }
            JSONObject variables = entry.optJSONObject("variables");
            for (Iterator<String> names = variables == null ? null : variables.keys(); names != null && names.hasNext();) {
                String name = names.next();
                JSONObject variable = variables.getJSONObject(name);
                // get throws JSONException when a variable has no value field.
                Object value = variable.get("value");
                // With a subtype, the value must be a String or the cast throws
                // ClassCastException. Without one, the SettingValue records the value's runtime
                // class, for example String for "blue".
                experiment.nodes.add(new NamedFlag(name, variable.has("subtype")
                        ? new StringSettingValue((String) value, variable.getString("subtype"), false, id, variant)
                        : new SettingValue(value.getClass(), value, false, id, variant)));
            }
            // Read with getJSONObject, so a group that is present but not an object throws.
            if (entry.has("group")) {
                experiment.nodes.add(new GroupFlag(ExperimentGroup.fromJson(entry.getJSONObject("group"))));
            }
            JSONObject conditions = entry.optJSONObject("conditions");
            if (conditions != null) {
                // Only the presence of each condition key is checked, in the order event,
                // attribute, segment, view, custom; only the view node keeps its raw JSON value.
                if (conditions.has("event")) experiment.nodes.add(new EventCondition());
                if (conditions.has("attribute")) experiment.nodes.add(new AttributeCondition());
                if (conditions.has("segment")) experiment.nodes.add(new SegmentCondition());
                if (conditions.has("view")) experiment.nodes.add(new ViewCondition(conditions.get("view")));
                if (conditions.has("custom")) experiment.nodes.add(new CustomCondition());
            }
        }
        return parser;
    }

    /**
     * Visits this root, then each experiment and, while the visitor answers true for it, each node it holds; the
     * session names the experiment that encloses the node being visited.
     */
    void walk(ConditionVisitor visitor, SessionHolder session) {
        // A false answer for the root skips everything and leaves the session's experiment as it
        // was.
        if (!visitor.visit(this)) {
            return;
        }
        for (Experiment experiment : experiments) {
            // Set before the experiment itself is visited, so the visitor sees it as current even
            // when it declines the experiment.
            session.experiment = experiment;
            if (!visitor.visit(experiment)) {
                // Declining an experiment skips only that experiment's nodes; later experiments
                // are still visited.
                continue;
            }
            // Answers for nodes are ignored, so every node of an accepted experiment is visited.
            // The overload is chosen by runtime type with BuildFlags checked first, so a node that
            // is also a condition goes to the BuildFlags visit.
            for (Object node : experiment.nodes) {
                if (node instanceof BuildFlags) {
                    visitor.visit((BuildFlags) node);
                } else if (node instanceof EventCondition) {
                    visitor.visit((EventCondition) node);
                } else if (node instanceof AttributeCondition) {
                    visitor.visit((AttributeCondition) node);
                } else if (node instanceof SegmentCondition) {
                    visitor.visit((SegmentCondition) node);
                } else if (node instanceof ViewCondition) {
                    visitor.visit((ViewCondition) node);
                } else {
                    visitor.visit((CustomCondition) node);
                }
            }
        }
        // Cleared after the last experiment, so no experiment stays current once the walk is done.
        session.experiment = null;
    }
}
