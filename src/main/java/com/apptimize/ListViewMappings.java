/*
 * Adds one binding to the registry: a ListView's divider height, read and written as an int and
 * exposed as a number.
 */
package com.apptimize;

import android.widget.ListView;

/**
 * Registers the bindings of list view properties.
 */
class ListViewMappings {
    static void register(ViewHandlerRegistry registry) {
        registry.registerHandler(ValueBinding.create("DividerHeight", BindingType.NUMBER, new IntConverter(),
                ViewProperty.create(ListView.class, int.class, "DividerHeight")));
    }
}
