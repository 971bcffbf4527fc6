package com.apptimize;

import java.util.LinkedHashMap;
import java.util.Map;

/** Map holding at most maxSize entries; the least recently used one is dropped first. */
class BoundedCache<K, V> extends LinkedHashMap<K, V> {
    private final int maxSize;

    BoundedCache(int maxSize) {
        // The third argument orders entries by access, so a get renews an entry: with maxSize 2,
        // putting a and b, reading a, then putting c drops b.
        super(16, 0.75f, true);
        this.maxSize = maxSize;
    }

    @Override
    protected boolean removeEldestEntry(Map.Entry<K, V> eldest) {
        return size() > maxSize;
    }
}
