/*
 * Holds a colour int fixed at construction; when the base class serialises the drawable, write
 * adds that int under DrawableValues.COLOR beside the padding.
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

/** A solid colour drawable. */
class WrappedColorDrawable extends WrappedDrawable {
    private final int color;

    WrappedColorDrawable(DrawablePadding padding, int color) {
        super(padding);
        this.color = color;
    }

    @Override
    void write(JSONObject json, DrawableUriResolver resolver) throws JSONException {
        json.put(DrawableValues.COLOR, color);
    }
}
