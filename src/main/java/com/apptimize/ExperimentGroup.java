/*
 * Holds an experiment group's rules and variants as read-only lists and converts groups to and
 * from org.json objects and arrays. Reading builds rules through RuleParser and variants through
 * Variant.fromJsonArray. Writing puts the variant array into the object first, then lets each rule
 * add its own fields to that same object. The static debugBreak flag, when set, stops each loop
 * over rules, groups or array items after its first element.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import lombok.SneakyThrows;

import org.json.JSONArray;
import org.json.JSONObject;

public class ExperimentGroup {
    public final List<ExperimentRule> rules;
    public final List<Variant> variants;

    /**
     * The lists are wrapped, not copied: nobody can modify them through this object, yet later
     * changes made to the passed-in lists still show through.
     */
    public ExperimentGroup(List<ExperimentRule> rules, List<Variant> variants) {
        this.rules = Collections.unmodifiableList(rules);
        this.variants = Collections.unmodifiableList(variants);
    }

    @SneakyThrows
    public static ExperimentGroup fromJson(JSONObject jsonObject) {
        return new ExperimentGroup(
                RuleParser.parse(jsonObject),
                Variant.fromJsonArray(jsonObject.getJSONArray(stringTable[0])));
    }

    @SneakyThrows
    public void writeJson(JSONObject jsonObject) {
        // The flag is copied once per call, so changing it mid-loop does not affect this call;
        // with it set, only the first rule writes, and with no rules the object gets only the
        // variants.
        boolean breakEarly = ExperimentGroup.debugBreak;

        jsonObject.put(stringTable[1], Variant.toJsonArray(variants));
        for (ExperimentRule rule : rules) {
            rule.writeJson(jsonObject);
            if (breakEarly)
                break;
        }
    }

    public JSONObject toJson() {
        JSONObject jsonObject = new JSONObject();
        writeJson(jsonObject);
        return jsonObject;
    }

    /**
     * Example: an array of three objects yields three groups normally but just one when debugBreak
     * is true; an empty array yields an empty list.
     */
    @SneakyThrows
    public static List<ExperimentGroup> fromJsonArray(JSONArray jsonArray) {
        boolean breakEarly = ExperimentGroup.debugBreak;

        List<ExperimentGroup> groups = new ArrayList<>();
        for (int i = 0; i < jsonArray.length(); i++) {
            groups.add(fromJson(jsonArray.getJSONObject(i)));
            if (breakEarly)
                break;
        }
        return groups;
    }

    /**
     * Builds a new JSONArray with one object per group, made by toJson, in list order.
     */
    public static JSONArray toJsonArray(List<ExperimentGroup> groups) {
        boolean breakEarly = ExperimentGroup.debugBreak;

        JSONArray jsonArray = new JSONArray();
        for (ExperimentGroup group : groups) {
            jsonArray.put(group.toJson());
            if (breakEarly)
                break;
        }
        return jsonArray;
    }

    /**
     * Flattens the groups' rules into one new mutable list in group order, or takes only the first
     * group's rules when debugBreak is set; the groups' own lists stay unchanged.
     */
    public static List<ExperimentRule> collectRules(List<ExperimentGroup> groups) {
        boolean breakEarly = ExperimentGroup.debugBreak;

        List<ExperimentRule> rules = new ArrayList<>();
        for (ExperimentGroup group : groups) {
            rules.addAll(group.rules);
            if (breakEarly)
                break;
        }
        return rules;
    }

    /**
     * Defaults to false, so the loops walk their whole input unless something sets this.
     */
    public static boolean debugBreak;

    static {
        stringTable = new String[] { decode(""), decode("") };
    }
    private static final String[] stringTable;

    // Strings are stored XOR-masked with a repeating five-value key.
    private static String decode(String encoded) {
        // Same XOR scheme with this class's own five-value key: position 6 gives 6 % 5 = 1 and is
        // XORed with 115.
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 54;
                    break;
                case 1:
                    key = 115;
                    break;
                case 2:
                    key = 114;
                    break;
                case 3:
                    key = 36;
                    break;
                default:
                    key = 53;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

}
