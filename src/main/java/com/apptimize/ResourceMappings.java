/*
 * Adds two bindings. The first is a TextView's text colour as an int number, read with
 * getCurrentTextColor and written with setTextColor. The second is a View's background drawable,
 * whose converter and accessor are both built from the screen manager's target.
 */
package com.apptimize;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.TextView;

/**
 * Registers the bindings of view properties whose values come from resources, such as colours and backgrounds.
 */
class ResourceMappings {
    static void register(ViewHandlerRegistry registry, Resources resources, ScreenManager screenManager) {
        registry.registerHandler(ValueBinding.create("TextColor", BindingType.NUMBER, new IntConverter(),
                ViewProperty.create(TextView.class, int.class, "TextColor", "getCurrentTextColor", "setTextColor")));
        registry.registerHandler(ValueBinding.create("Background", DrawableValues.KIND,
                DrawableValues.converter(screenManager.getTarget()), new DrawableAccessor(screenManager.getTarget(),
                        ViewProperty.create(View.class, Drawable.class, "Background"))));
    }
}
