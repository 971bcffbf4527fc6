/*
 * A list of variants that starts with the single variant passed to its constructor.
 */
package com.apptimize;

import java.util.ArrayList;

/**
 * The variants matched for an activity; it starts with the root locator.
 */
class ActivityMatchers extends ArrayList<Variant> {
    ActivityMatchers(ViewManager viewManager, Variant variant) {
        add(variant);
    }
}
