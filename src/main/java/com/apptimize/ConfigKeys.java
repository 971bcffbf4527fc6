/*
 * Holds configuration values in one map under qualified keys, where a KeyQualifier's prefix is
 * prepended to each plain key. merge and removeQualified change the map under the object lock and
 * drop a cached read-only snapshot when the map changes. getView rebuilds that snapshot on demand.
 * getUnqualified and filter iterate over the snapshot rather than the live map, so they work on a
 * stable copy without holding the lock while they loop.
 */
package com.apptimize;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class ConfigKeys {

    /**
     * Live map; it is read and written only inside synchronized methods.
     */
    private Map<String, Object> values;
    /**
     * Cached unmodifiable copy of values; null means the next getView call must rebuild it.
     */
    private Map<String, Object> unmodifiableView = null;

    private static String qualify(KeyQualifier qualifier, String key) {
        return qualifier.getPrefix() + key;
    }

    ConfigKeys() {
        values = new HashMap<String,Object>();
    }

    private ConfigKeys(Map<String, Object> initialValues) {
        values = new HashMap<String,Object>(initialValues);
    }

    static ConfigKeys fromJson(JSONObject json) {
        Map<String, Object> map = JsonUtils.toMap(json);
        return new ConfigKeys(map);
    }

    /**
     * Unlike fromJson, this stores every top-level key under the KeyQualifier.DEFAULT prefix.
     */
    static ConfigKeys fromJsonWithPrefix(JSONObject json) {
        Map<String, Object> unprefixedMap = JsonUtils.toMap(json);
        Map<String, Object> prefixedMap = new HashMap<String,Object>();
        for (Map.Entry<String,Object> entry : unprefixedMap.entrySet()) {
            prefixedMap.put(qualify(KeyQualifier.DEFAULT, entry.getKey()), entry.getValue());
        }
        return new ConfigKeys(prefixedMap);
    }

    synchronized JSONObject toJson() {
        return new JSONObject(values);
    }

    synchronized boolean merge(KeyQualifier qualifier, Map<String, Object> updates) {
        boolean mutated = false;
        for (Map.Entry<String,Object> entry : updates.entrySet()) {
            String qualifiedKey = qualify(qualifier, entry.getKey());
            Object value = entry.getValue();
            // An entry whose value already equals the stored one is skipped and does not count as
            // a change.
            if (MapUtils.equal(value, values.get(qualifiedKey))) {
                continue;
            }

            // A null value in updates deletes the key instead of storing null.
            if (value != null) {
                values.put(qualifiedKey, value);
            } else {
                values.remove(qualifiedKey);
            }
            mutated = true;
        }
        // Only an actual change invalidates the snapshot, so a merge that changes nothing keeps
        // handing out the same view.
        if (mutated) {
            unmodifiableView = null;
        }
        return mutated;
    }

    synchronized void removeQualified(KeyQualifier qualifier) {
        boolean mutated = false;
        // Removal goes through the iterator so entries can be deleted while walking the map; keys
        // the qualifier cannot unqualify are kept.
        for (Iterator<Map.Entry<String,Object>> itr = values.entrySet().iterator(); itr.hasNext();) {
            Map.Entry<String,Object> entry = itr.next();
            String unqualifiedKey = qualifier.getUnqualifiedKey(entry.getKey());
            if (unqualifiedKey != null) {
                mutated = entry.getValue() != null;
                itr.remove();
            }
        }
        if (mutated) {
            unmodifiableView = null;
        }
    }

    synchronized Object get(KeyQualifier qualifier, String key) {
        return values.get(qualify(qualifier, key));
    }

    /**
     * Returns a read-only map holding only the keys under this qualifier, with the prefix stripped
     * by getUnqualifiedKey.
     */
    public Map<String, Object> getUnqualified(KeyQualifier qualifier) {
        Map<String, Object> unqualified = new HashMap<String,Object>();
        for (Map.Entry<String, Object> entry : getView().entrySet()) {
            String unqualifiedKey = qualifier.getUnqualifiedKey(entry.getKey());
            if (unqualifiedKey != null) {
                unqualified.put(unqualifiedKey, entry.getValue());
            }
        }
        return Collections.unmodifiableMap(unqualified);
    }

    public static KeyFilter newFilter() {
        return new PassThroughFilter();
    }

    /**
     * Unlike getUnqualified, this keeps the qualified keys and leaves the choice of entries to the
     * filter.
     */
    public Map<String, Object> filter(KeyFilter filter) {
        Map<String, Object> unqualified = new HashMap<String,Object>();
        for (Map.Entry<String, Object> entry : getView().entrySet()) {
            if (filter.accept(entry)) {
                unqualified.put(entry.getKey(), entry.getValue());
            }
        }
        return Collections.unmodifiableMap(unqualified);
    }

    /**
     * The copy ensures that later merges never alter a view that has already been returned.
     */
    synchronized Map<String, Object> getView() {
        if (unmodifiableView == null) {
            unmodifiableView = Collections.unmodifiableMap(new HashMap<String,Object>(values));
        }
        return unmodifiableView;
    }
}
