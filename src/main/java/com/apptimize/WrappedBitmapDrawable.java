/*
 * Serialises a bitmap drawable by asking the resolver for its URI and storing that URI's string
 * under DrawableValues.URI; a URISyntaxException or JSONException from this step goes to the
 * caller.
 */
package com.apptimize;

import android.graphics.drawable.BitmapDrawable;

import java.net.URISyntaxException;

import org.json.JSONException;
import org.json.JSONObject;

/** A bitmap drawable, written as the URI the resolver gives it. */
class WrappedBitmapDrawable extends WrappedDrawable {
    private final BitmapDrawable drawable;

    WrappedBitmapDrawable(DrawablePadding padding, BitmapDrawable drawable) {
        super(padding);
        this.drawable = drawable;
    }

    @Override
    void write(JSONObject json, DrawableUriResolver resolver) throws JSONException, URISyntaxException {
        json.put(DrawableValues.URI, resolver.toUri(drawable).toString());
    }
}
