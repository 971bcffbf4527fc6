/*
 * Adds two bindings to the registry, a ProgressBar's progress and its maximum, both read and
 * written as ints and exposed as numbers.
 */
package com.apptimize;

import android.widget.ProgressBar;

/**
 * Registers the bindings of progress bar properties.
 */
class ProgressBarMappings {
    static void register(ViewHandlerRegistry registry) {
        registry.registerHandler(ValueBinding.create("Progress", BindingType.NUMBER, new IntConverter(),
                ViewProperty.create(ProgressBar.class, int.class, "Progress")));
        registry.registerHandler(ValueBinding.create("Max", BindingType.NUMBER, new IntConverter(),
                ViewProperty.create(ProgressBar.class, int.class, "Max")));
    }
}
