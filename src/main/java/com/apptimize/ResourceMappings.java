package com.apptimize;

import android.content.res.Resources;
import android.widget.TextView;

/**
 * Registers the bindings of view properties whose values come from resources, such as colours.
 */
class ResourceMappings {
    static void register(ViewHandlerRegistry registry, Resources resources, ScreenManager screenManager) {
        registry.registerHandler(ValueBinding.create("TextColor", BindingType.NUMBER, new IntConverter(),
                ViewProperty.create(TextView.class, int.class, "TextColor", "getCurrentTextColor", "setTextColor")));
    }
}
