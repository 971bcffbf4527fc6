/*
 * Probes the group's class by reflection for a public method that takes one View, under either of
 * two names taken from ViewGroupChildren.strings at indexes 3 and 4.
 */
package com.apptimize;

import android.view.View;
import android.view.ViewGroup;

/** Tells whether a ViewGroup has the child-position method that ViewGroupChildren indexes its children by. */
class ViewGroupSupport {
    static boolean isSupported(ViewGroup group) {
        // Stops at the first name found; getMethod also finds inherited public methods.
        for (int i = 3; i <= 4; i++) {
            try {
                group.getClass().getMethod(ViewGroupChildren.strings[i], View.class);
                return true;
            } catch (NoSuchMethodException e) {
                // try the other name
            }
        }
        return false;
    }
}
