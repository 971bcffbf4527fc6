package com.apptimize;

import android.widget.ImageView;

/**
 * Registers the bindings of image view properties.
 */
class ImageViewMappings {
    /**
     * Registers ImageAlpha as a number binding. IntConverter decodes the JSON number to an int,
     * which is set through the ImageView int property of that name.
     */
    static void register(ViewHandlerRegistry registry) {
        registry.registerHandler(ValueBinding.create("ImageAlpha", BindingType.NUMBER, new IntConverter(),
                ViewProperty.create(ImageView.class, int.class, "ImageAlpha")));
    }
}
