/*
 * Base of the portable drawable forms. toJson builds a fresh JSON object, lets the padding write
 * its fields into it first, then hands the same object to the subclass's write for its own fields
 * and returns it.
 */
package com.apptimize;

import java.net.URISyntaxException;

import org.json.JSONException;
import org.json.JSONObject;

/** A drawable in portable JSON form, with the padding of its inset wrapper. */
abstract class WrappedDrawable {
    private final DrawablePadding padding;

    WrappedDrawable(DrawablePadding padding) {
        this.padding = padding;
    }

    JSONObject toJson(DrawableUriResolver resolver) throws JSONException, URISyntaxException {
        JSONObject json = new JSONObject();
        padding.toJson(json);
        write(json, resolver);
        return json;
    }

    abstract void write(JSONObject json, DrawableUriResolver resolver) throws JSONException, URISyntaxException;
}
