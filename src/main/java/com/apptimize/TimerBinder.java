/*
 * Collects name-to-Method bindings for an owner object; bind returns itself for chaining, and
 * binding a name again replaces the earlier method. build hands the owner and the map to a new
 * TrialTimer.
 */
package com.apptimize;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

/**
 * Binds names to methods of an owner and builds the TrialTimer that runs them.
 */
class TimerBinder {
    final Object owner;
    final Map<String, Method> methods = new HashMap<String, Method>();

    TimerBinder(Object owner) {
        this.owner = owner;
    }

    TimerBinder bind(String name, Method method) {
        methods.put(name, method);
        return this;
    }

    TrialTimer build(ConfigProvider provider) {
        return new TrialTimer(owner, methods);
    }
}
