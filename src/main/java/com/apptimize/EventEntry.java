/*
 * Builds the JSON upload entry of one event through chained setters. Each setter puts one key
 * through the inherited put and returns the builder.
 */
package com.apptimize;

import java.util.Map;

import org.json.JSONObject;

/** Upload entry: a named event of a feature group, with its attributes. */
final class EventEntry extends EntryBuilder<EventEntry, JSONObject> {
    FeatureType featureType;

    static EventEntry builder() { return new EventEntry(); }

    EventEntry setName(String name) { return put("name", name); }

    EventEntry setFeatureType(FeatureType featureType) {
        this.featureType = featureType;
        // The enum is kept on the builder and also written as text. String.valueOf writes "null"
        // for a null type instead of throwing.
        return put("featureType", String.valueOf(featureType));
    }

    EventEntry setAttributes(Map<String, Object> attributes) { return put("attributes", attributes); }
}
