/*
 * Holder of one style object, which getStyle returns unchanged.
 */
package com.apptimize;

/**
 * A condition node of the parsed config tree that matches views and carries the style for them.
 */
class ViewCondition {
    private final Object style;

    ViewCondition(Object style) {
        this.style = style;
    }

    Object getStyle() {
        return style;
    }
}
