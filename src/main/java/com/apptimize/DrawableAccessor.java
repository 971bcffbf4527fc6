/*
 * Acts as a drawable property accessor that reuses another accessor's view class, value type,
 * name, getter and setter but returns the read value as JSON: it wraps the raw drawable through
 * DrawableFactory and serializes it with the URI resolver.
 */
package com.apptimize;

import android.graphics.drawable.Drawable;
import android.view.View;

import java.net.URISyntaxException;

import org.json.JSONException;

/** Drawable property accessor that reads the drawable in its wrapped JSON form. */
class DrawableAccessor extends ViewProperty {
    private final DrawableUriResolver resolver;

    DrawableAccessor(DrawableUriResolver resolver, ViewProperty accessor) {
        super(accessor.viewClass, accessor.valueType, accessor.name, accessor.getter, accessor.setter);
        this.resolver = resolver;
    }

    @Override
    Object get(View view) throws TrackingException, JSONException {
        try {
            return DrawableFactory.wrap((Drawable) super.get(view)).toJson(resolver);
        } catch (URISyntaxException e) {
            throw new TrackingException(name, e);
        }
    }
}
