/*
 * Stands for a wrapped drawable whose padding comes from a null drawable and whose write adds
 * nothing to the JSON.
 */
package com.apptimize;

import org.json.JSONObject;

/** Stands for "no drawable": no padding and no content. */
class EmptyWrappedDrawable extends WrappedDrawable {
    EmptyWrappedDrawable() {
        super(DrawablePadding.fromDrawable(null));
    }

    @Override
    void write(JSONObject json, DrawableUriResolver resolver) {
    }
}
