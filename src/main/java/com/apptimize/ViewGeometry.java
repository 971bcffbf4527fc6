/*
 * Static helpers that read a view's offset within its parent and its visibility.
 */
package com.apptimize;

import android.graphics.Point;
import android.view.View;

/** Geometry helpers for describing a view. */
class ViewGeometry {
    /** The view's translation, less its parent's scroll. */
    static Point getOffset(View view) {
        // Translations are truncated toward zero; e.g. a translationX of 10.7 with a parent
        // scrollX of 4 gives x = 10 - 4 = 6.
        Point offset = new Point((int) view.getTranslationX(), (int) view.getTranslationY());
        if (view.getParent() instanceof View) {
            View parent = (View) view.getParent();
            offset.offset(-parent.getScrollX(), -parent.getScrollY());
        }
        return offset;
    }

    static int getVisibility(View view) {
        return view.getVisibility();
    }
}
