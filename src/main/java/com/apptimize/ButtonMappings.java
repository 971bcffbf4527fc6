package com.apptimize;

import android.widget.CompoundButton;

/**
 * Registers the bindings of button properties.
 */
class ButtonMappings {
    static void register(ViewHandlerRegistry registry) {
        // Registers a Boolean binding named Checked, tied to the Checked property of
        // CompoundButton views.
        registry.registerHandler(ValueBinding.create("Checked", BindingType.BOOLEAN, TypeConverter.forType(Boolean.class),
                ViewProperty.create(CompoundButton.class, boolean.class, "Checked")));
    }
}
