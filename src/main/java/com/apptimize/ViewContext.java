/*
 * Constructed from a handler registry, a view and a map from bindings to override values.
 */
package com.apptimize;

import android.view.View;

import java.util.Map;

/** What rules are evaluated against: a view, the registry of its bindings and its overridden values. */
class ViewContext {
    ViewContext(ViewHandlerRegistry registry, View view, Map<ValueBinding<?, ?, ?>, Object> overrides) {
    }
}
