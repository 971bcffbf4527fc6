/*
 * True only for the two names stored at fixed positions of DrawableBinder.strings; a null name
 * throws.
 */
package com.apptimize;

/** Which bindings may carry drawable values: those that DrawableBinder registers. */
class BindingRules {
    static boolean allowsDrawable(String bindingName) {
        return bindingName.equals(DrawableBinder.strings[8]) || bindingName.equals(DrawableBinder.strings[1]);
    }
}
