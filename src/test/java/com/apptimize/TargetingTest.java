/*
 * Reads and writes the model classes with org.json without starting the SDK: conditions, the
 * version comparator, IntRange, SdkSettings and ExperimentGroup. Each test reads a document and
 * writes it back to compare the text, or checks which documents are refused and with which
 * exception.
 */
package com.apptimize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.EnumSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Conditions, experiment groups, int ranges and settings read and written with the blank keys. */
@RunWith(RobolectricTestRunner.class)
public class TargetingTest {
    /**
     * Swaps every single quote for a double one, so no value in these documents can itself contain
     * a single quote.
     */
    static JSONObject json(String s) throws JSONException {
        return new JSONObject(s.replace('\'', '"'));
    }

    @Test
    public void aConditionWithoutOperatorIsUnknownAndItsJsonNamesSeveralSources() {
        // An empty object has no operator, so the condition reads as unknown and evaluates to null
        // instead of true or false.
        Condition condition = Condition.fromJson(new JSONObject(), null);
        assertNull(condition.evaluate(null));
        JSONObject written = condition.toJson();
        assertEquals("{\"\":\"UNKNOWN\"}", written.toString());
        // The blank key names the attribute, expression and session sources at once: rejected.
        assertThrows(JSONException.class, () -> Condition.fromJson(written, null));
    }

    @Test
    public void versionsDoNotCompareWithTheBlankPattern() {
        // Comparing two plain dotted versions throws instead of ordering 1.10 after 1.2.
        assertThrows(NumberFormatException.class, () -> new VersionComparator().compare("1.2", "1.10"));
    }

    @Test
    public void anIntRangeIsReadAndWrittenAsAPair() throws Exception {
        // A range keeps its two ends in order, so [2,5] writes back unchanged.
        assertEquals("[2,5]", IntRange.fromJson(new JSONArray("[2,5]")).toJson().toString());
    }

    @Test
    public void anIntRangeRejectsAReversedPairOrAnotherLength() {
        // A first end above the second, or a one-element array, raises SdkException.
        assertThrows(SdkException.class, () -> IntRange.fromJson(new JSONArray("[5,2]")));
        assertThrows(SdkException.class, () -> IntRange.fromJson(new JSONArray("[1]")));
    }

    @Test
    public void settingsRoundTripThroughTheBlankKey() throws Exception {
        // Uses one document for each kind of value under the blank key: a number, a list of names
        // and a map. Each must write back to the same text and read again to an equal object.
        for (String doc : new String[] {"{'':600000}", "{'':['a','b']}", "{'':{'k':'v'}}"}) {
            SdkSettings settings = SdkSettings.fromJson(json(doc));
            assertEquals(json(doc).toString(), settings.toJson().toString());
            assertEquals(settings, SdkSettings.fromJson(settings.toJson()));
        }
        SdkSettings intervals = SdkSettings.fromJson(json("{'':600000}"));
        // A number under the blank key fills the interval fields, such as the session timeout, and
        // leaves the name lists null.
        assertEquals(Long.valueOf(600000), intervals.getSessionTimeoutMs());
        assertNull(intervals.getTagNames());
        SdkSettings lists = SdkSettings.fromJson(json("{'':['a','b']}"));
        // A list fills the name lists and leaves the intervals null, so a document gives one kind
        // or the other.
        assertNull(lists.getForegroundIntervalMs());
        assertEquals(Arrays.asList("a", "b"), lists.getExcludedNames());
        assertEquals(Collections.singletonMap("k", "v"), SdkSettings.fromJson(json("{'':{'k':'v'}}")).getMappings());
        // Ten null arguments make empty settings. A list in the sixth place alone, or in the tenth
        // alone, already makes them unequal, so equals compares those fields.
        SdkSettings none = new SdkSettings(null, null, null, null, null, null, null, null, null, null);
        assertNotEquals(none, new SdkSettings(null, null, null, null, null, Arrays.asList("a"), null, null, null, null));
        assertNotEquals(none, new SdkSettings(null, null, null, null, null, null, null, null, null, Arrays.asList("a")));
    }

    @Test
    public void settingsRejectABlankName() {
        // One blank entry in a name list refuses the whole document with MissingValueException.
        assertThrows(MissingValueException.class, () -> SdkSettings.fromJson(json("{'':['a','']}")));
    }

    @Test
    public void defaultSettingsAndFeatureTypes() throws Exception {
        // The empty list of key names is written last, over the intervals and names.
        assertEquals("{\"\":[]}", SdkSettings.defaultConfig.toJson().toString());
        // Settings read from an empty object differ from defaultConfig: their intervals are null
        // and their feature types are wider.
        SdkSettings missing = SdkSettings.fromJson(new JSONObject());
        assertNull(missing.getUploadIntervalMs());
        assertTrue(missing.isDefault()); // the digest's name is blank, so every hash is ""
        assertEquals(EnumSet.of(FeatureType.ALWAYS_ENABLED), SdkSettings.defaultConfig.getFeatureTypes());
        // No key names: every group, and the blank keys leave only the last one.
        assertEquals(EnumSet.of(FeatureType.ALWAYS_ENABLED, FeatureType.SEVENTH_GROUP_PRIMARY,
                FeatureType.SEVENTH_GROUP_SECONDARY, FeatureType.SEVENTH_GROUP_TERTIARY), missing.getFeatureTypes());
    }

    @Test
    public void anExperimentGroupReadsRulesAndVariantsFromTheBlankKey() throws Exception {
        // The two objects under the blank key become both the rules and the variants: there are
        // two rules, and the second variant's descriptor is {"b":2}.
        ExperimentGroup group = ExperimentGroup.fromJson(json("{'':[{'a':1},{'b':2}]}"));
        assertEquals(2, group.rules.size());
        assertEquals("{\"b\":2}", group.variants.get(1).descriptor.toString());
        // Writing puts both the rules and the variants under the same blank key, so the two
        // entries come out twice, four in all.
        assertEquals(json("{'':[{'a':1},{'b':2},{'a':1},{'b':2}]}").toString(), group.toJson().toString());
        // An object without the blank key has nothing to read, so reading it throws JSONException.
        assertThrows(JSONException.class, () -> ExperimentGroup.fromJson(new JSONObject()));
    }
}
