/*
 * Defines the binding kind for wrapped drawables and a converter from JSON to Drawable. A JSON
 * object with a color key becomes a ColorDrawable of that int; otherwise a uri key is resolved
 * through the given resolver; with neither key, decode returns null. A non-null drawable is then
 * wrapped with the padding read from the same JSON.
 */
package com.apptimize;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;


import org.json.JSONException;
import org.json.JSONObject;

/** Value kind and JSON converter of drawable properties. */
class DrawableValues {
    static final BindingType KIND = new BindingType(WrappedDrawable.class);
    static final String URI = "uri";
    static final String COLOR = "color";

    static Converter<JSONObject, Drawable> converter(final DrawableUriResolver resolver) {
        return new Converter<JSONObject, Drawable>() {
            @Override
            public Drawable decode(JSONObject json) {
                // Color wins when both keys are present; optInt yields 0 when the value can't be
                // read as a number, and URI.create throws IllegalArgumentException for a malformed
                // uri.
                Drawable drawable = json.has(COLOR) ? new ColorDrawable(json.optInt(COLOR))
                        : json.has(URI) ? resolver.fromUri(java.net.URI.create(json.optString(URI))) : null;
                try {
                    return drawable == null ? null : DrawablePadding.fromJson(json).wrapDrawable(drawable);
                } catch (JSONException e) {
                    // Padding errors are rethrown as IllegalArgumentException too, so decode
                    // throws only unchecked exceptions, as the interface method's signature
                    // requires.
                    throw new IllegalArgumentException(e);
                }
            }

            @Override
            public Class<JSONObject> getInputType() {
                return JSONObject.class;
            }

            @Override
            public Class<? extends Drawable> getOutputType() {
                return Drawable.class;
            }
        };
    }
}
