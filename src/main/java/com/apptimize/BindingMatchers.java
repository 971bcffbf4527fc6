/*
 * A list of variants for a binding, starting with the one variant given.
 */
package com.apptimize;

import java.util.ArrayList;

/**
 * The variants matched for a bound value; it starts with the root locator.
 */
class BindingMatchers extends ArrayList<Variant> {
    BindingMatchers(ViewManager viewManager, Variant variant) {
        add(variant);
    }
}
