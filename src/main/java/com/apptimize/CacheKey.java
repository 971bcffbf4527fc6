package com.apptimize;

import java.util.Arrays;

/** Lookup key of a cached locator: class, type and index. */
final class CacheKey {
    private final Object[] parts;

    CacheKey(Class klass, String type, Integer index) {
        parts = new Object[]{klass, type, index};
    }

    @Override
    public boolean equals(Object other) {
        // Equality compares class, type and index element by element with equals, nulls included.
        // hashCode is built from the same array, so equal keys hash alike.
        return other instanceof CacheKey && Arrays.equals(parts, ((CacheKey) other).parts);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(parts);
    }
}
