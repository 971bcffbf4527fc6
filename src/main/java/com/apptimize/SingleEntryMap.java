/*
 * HashMap seeded with one entry whose key and value, plus a manager, are also kept in final
 * fields.
 */
package com.apptimize;

import java.util.HashMap;

class SingleEntryMap extends HashMap<String, Object> {
    final ExperimentManager manager;
    final String name;
    final Object value;

    SingleEntryMap(ExperimentManager manager, String key, Object value) {
        this.manager = manager;
        this.name = key;
        this.value = value;
        put(key, value);
    }
}
