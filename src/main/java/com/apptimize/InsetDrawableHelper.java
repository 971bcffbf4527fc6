/*
 * Gets the drawable wrapped by an InsetDrawable, through the platform getter.
 */
package com.apptimize;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.InsetDrawable;

/** Reads the drawable inside an InsetDrawable. */
class InsetDrawableHelper {
    static Drawable getInnerDrawable(InsetDrawable drawable) {
        return drawable.getDrawable();
    }
}
