/*
 * Collects name-to-method bindings for one target, where a later add under the same name replaces
 * the earlier one; build then hands the target and the map to a MethodDispatcher.
 */
package com.apptimize;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

/** Binds names to methods of a target object and builds the Dispatcher that calls them. */
class DispatcherBuilder {
    private final Object target;
    private final Map<String, Method> methods = new HashMap<>();

    DispatcherBuilder(Object target) {
        this.target = target;
    }

    DispatcherBuilder add(String name, Method method) {
        methods.put(name, method);
        return this;
    }

    Dispatcher build(ConfigProvider provider) {
        return new MethodDispatcher(target, methods);
    }
}
