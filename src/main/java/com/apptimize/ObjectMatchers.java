/*
 * A list of variants whose first element is the variant passed to the constructor.
 */
package com.apptimize;

import java.util.ArrayList;

/**
 * The variants matched for a list object; it starts with the root locator.
 */
class ObjectMatchers extends ArrayList<Variant> {
    ObjectMatchers(ViewManager viewManager, Variant variant) {
        add(variant);
    }
}
