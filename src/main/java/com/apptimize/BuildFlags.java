package com.apptimize;

import java.util.List;

/**
 * Base of the flag nodes of a parsed experiment, with the helpers that name flag keys; the int flags are flow switches.
 */
abstract class BuildFlags {
    static int branch;
    static int mode;
    static int flag;

    // Nodes that carry no styles add none.
    void addStyles(List styles) {
    }

    /**
     * A null scope adds nothing: buildKey("p", null, "n") gives "pn", and with scope "s" it gives
     * "psn".
     */
    static String buildKey(String prefix, String scope, String name) {
        return prefix + (scope == null ? "" : scope) + name;
    }

    /**
     * A null name becomes the text "null".
     */
    static String displayName(String name) {
        return String.valueOf(name);
    }
}
