package com.apptimize;

import java.util.HashMap;

class SingleEntryMap extends HashMap<String, Object> {
    final ExperimentManager manager;
    final String name;
    final Object obj;

    SingleEntryMap(ExperimentManager manager, String key, Object obj) {
        this.manager = manager;
        this.name = key;
        this.obj = obj;
        put(key, obj);
    }
}
