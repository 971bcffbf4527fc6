/*
 * Builds an upload entry fluently: builder() starts one whose type field is "CustomEventEntry",
 * and the setters add the name and the attributes to its JSON.
 */
package com.apptimize;

import java.util.Map;

import org.json.JSONObject;

/** Upload entry: a custom, user-named event with its attributes. */
final class CustomEventEntry extends EntryBuilder<CustomEventEntry, JSONObject> {
    static CustomEventEntry builder() { return new CustomEventEntry(); }

    CustomEventEntry setName(String name) { return put("name", name); }

    CustomEventEntry setAttributes(Map<String, Object> attributes) { return put("attributes", attributes); }
}
