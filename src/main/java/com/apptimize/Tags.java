/*
 * Gives the class's simple name as a default log tag. It registers one binding: a view's Id as a
 * NUMBER, decoded by IntConverter and applied through View's int Id property.
 */
package com.apptimize;

import android.content.res.Resources;
import android.view.View;

/**
 * The default log tag, and the binding of a view's id (a resource id).
 */
class Tags {
    static final String defaultTag = Tags.class.getSimpleName();

    static void register(ViewHandlerRegistry registry, Resources resources) {
        registry.registerHandler(ValueBinding.create("Id", BindingType.NUMBER, new IntConverter(),
                ViewProperty.create(View.class, int.class, "Id")));
    }
}
