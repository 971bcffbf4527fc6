/*
 * Each static accessor returns one field of the given variable as it is; a null variable throws
 * NullPointerException.
 */
package com.apptimize;

/**
 * Reads the name, type, subtype and default value of an ApptimizeVar.
 */
class VariableUtil {
    static Object getDefaultValue(ApptimizeVar<?> var) {
        return var.defaultValue;
    }

    static String getName(ApptimizeVar<?> var) {
        return var.name;
    }

    static Class<?> getType(ApptimizeVar<?> var) {
        return var.type;
    }

    static String getSubtype(ApptimizeVar<?> var) {
        return var.subtype;
    }
}
