/*
 * Registers two bindings on View: Visibility as a number decoded by IntConverter, and Enabled as a
 * boolean cast through TypeConverter. Their accessors follow the get/is and set naming convention.
 */
package com.apptimize;

import android.view.View;

/**
 * Registers the bindings of properties every view has.
 */
class ViewMappings {
    static void register(ViewHandlerRegistry registry) {
        registry.registerHandler(ValueBinding.create("Visibility", BindingType.NUMBER, new IntConverter(),
                ViewProperty.create(View.class, int.class, "Visibility")));
        registry.registerHandler(ValueBinding.create("Enabled", BindingType.BOOLEAN, TypeConverter.forType(Boolean.class),
                ViewProperty.create(View.class, boolean.class, "Enabled")));
    }
}
