/*
 * Static helpers: copy a map with each value cast to a type, count the non-null arguments, compare
 * two values with null-safe equality, and return the stored app key.
 */
package com.apptimize;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

/**
 * Helpers on maps and values, and the key of this library build that scopes its stored state.
 */
final class MapUtils {
    // A hidden string, left blank.
    private static final String appKey = "";

    /**
     * Throws ClassCastException on the first value that is not of the type; null values pass the
     * cast unchanged.
     */
    static <T> Map<String, T> castValues(Map<String, ?> map, Class<T> type) {
        Map<String, T> result = new HashMap<String, T>();
        for (Map.Entry<String, ?> entry : map.entrySet()) {
            result.put(entry.getKey(), type.cast(entry.getValue()));
        }
        return result;
    }

    static int countNonNull(Object... values) {
        int count = 0;
        for (Object value : values) {
            if (value != null) {
                count++;
            }
        }
        return count;
    }

    static boolean equal(Object a, Object b) {
        return Objects.equals(a, b);
    }

    static String currentId() {
        return appKey;
    }

    static String getAppKey() {
        return appKey;
    }
}
