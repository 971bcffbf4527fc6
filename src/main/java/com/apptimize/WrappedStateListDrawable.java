/*
 * Serialises a StateListDrawable as a "states" array. The constructor wraps every state's drawable
 * through DrawableFactory, and write turns each wrapped child into its own JSON object and adds
 * the matching state set under "state".
 */
package com.apptimize;

import android.graphics.drawable.StateListDrawable;

import java.net.URISyntaxException;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** A state-list drawable: each state set with its wrapped drawable. */
class WrappedStateListDrawable extends WrappedDrawable {
    private final StateListDrawable drawable;
    private final List<WrappedDrawable> children;

    WrappedStateListDrawable(DrawablePadding padding, StateListDrawable drawable, List<WrappedDrawable> children) {
        super(padding);
        this.drawable = drawable;
        this.children = children;
        // Appends to the caller's list, one entry per state in index order; write pairs entry i
        // with getStateSet(i), so entries and states line up only when the list arrived empty.
        for (int i = 0; i < drawable.getStateCount(); i++) {
            children.add(DrawableFactory.wrap(drawable.getStateDrawable(i)));
        }
    }

    @Override
    void write(JSONObject json, DrawableUriResolver resolver) throws JSONException, URISyntaxException {
        JSONArray states = new JSONArray();
        for (int i = 0; i < children.size(); i++) {
            states.put(children.get(i).toJson(resolver).put("state", new JSONArray(drawable.getStateSet(i))));
        }
        json.put("states", states);
    }
}
