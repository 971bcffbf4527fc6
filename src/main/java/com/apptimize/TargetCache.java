/*
 * Keeps two maps keyed by the same targets: the ViewWrapper of each target and the list of
 * Variants matched to it. With weakKeys both are WeakHashMaps, so an entry vanishes once its key
 * is no longer strongly reachable elsewhere; otherwise entries stay until remove. getKeys and
 * getWrappers are live views of the wrapper map, and a key that has only matchers appears in
 * neither.
 */
package com.apptimize;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Per-target view wrappers and matched variants; targets are held weakly when asked.
 */
class TargetCache<K> {
    private final Map<K, ViewWrapper> wrappers;
    private final Map<K, List<Variant>> matchers;

    TargetCache(boolean weakKeys) {
        wrappers = weakKeys ? new WeakHashMap<K, ViewWrapper>() : new HashMap<K, ViewWrapper>();
        matchers = weakKeys ? new WeakHashMap<K, List<Variant>>() : new HashMap<K, List<Variant>>();
    }

    ViewWrapper getWrapper(K key) {
        return wrappers.get(key);
    }

    void putWrapper(K key, ViewWrapper wrapper) {
        wrappers.put(key, wrapper);
    }

    Collection<ViewWrapper> getWrappers() {
        return wrappers.values();
    }

    List<Variant> getMatchers(K key) {
        return matchers.get(key);
    }

    void putMatchers(K key, List<Variant> matcher) {
        matchers.put(key, matcher);
    }

    Iterable<K> getKeys() {
        return wrappers.keySet();
    }

    void remove(K key) {
        wrappers.remove(key);
        // Both maps are cleared, so a removed target leaves no stale matchers behind.
        matchers.remove(key);
    }
}
