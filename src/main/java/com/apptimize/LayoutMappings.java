/*
 * Adds one binding to the registry: a LinearLayout's orientation, read and written as an int and
 * exposed as a number.
 */
package com.apptimize;

import android.widget.LinearLayout;

/**
 * Registers the bindings of layout properties.
 */
class LayoutMappings {
    static void register(ViewHandlerRegistry registry) {
        registry.registerHandler(ValueBinding.create("Orientation", BindingType.NUMBER, new IntConverter(),
                ViewProperty.create(LinearLayout.class, int.class, "Orientation")));
    }
}
