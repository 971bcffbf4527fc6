/*
 * Uses the drawable's string form as the message, which is "null" for a null drawable, and carries
 * no cause.
 */
package com.apptimize;

import android.graphics.drawable.Drawable;

/** Thrown for a kind of drawable that cannot be wrapped. */
class UnsupportedDrawableException extends TrackingException {
    UnsupportedDrawableException(Drawable drawable) {
        super(String.valueOf(drawable), null);
    }
}
