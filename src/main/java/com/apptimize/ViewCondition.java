package com.apptimize;

/**
 * A condition node of the parsed config tree that matches views and carries the style for them.
 */
class ViewCondition {
    private Object style;

    Object getStyle() {
        return style;
    }
}
