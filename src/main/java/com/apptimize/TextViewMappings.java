/*
 * Registers one binding: a TextView's Text property as TEXT, with TextConverter passing the string
 * through as its CharSequence value.
 */
package com.apptimize;

import android.widget.TextView;

/**
 * Registers the bindings of text view properties.
 */
class TextViewMappings {
    static void register(ViewHandlerRegistry registry) {
        registry.registerHandler(ValueBinding.create("Text", BindingType.TEXT, new TextConverter(),
                ViewProperty.create(TextView.class, CharSequence.class, "Text")));
    }
}
