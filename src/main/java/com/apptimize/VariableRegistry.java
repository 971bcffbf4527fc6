/*
 * One static HashMap shared by the whole process. The getter returns the map itself rather than a
 * copy, so every caller reads and changes the same lists.
 */
package com.apptimize;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Every declared dynamic variable, grouped by name.
 */
class VariableRegistry {
    private static final Map<String, List<ApptimizeVar>> variables = new HashMap<String, List<ApptimizeVar>>();

    static Map<String, List<ApptimizeVar>> getVariables() {
        return variables;
    }
}
