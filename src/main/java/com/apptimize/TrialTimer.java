/*
 * Looks up a method by name in the supplied map and invokes it on the owner with no arguments. A
 * name with no entry does nothing, and any reflective failure, including one thrown by the method
 * itself, is rethrown unchecked.
 */
package com.apptimize;

import java.lang.reflect.Method;
import java.util.Map;

/**
 * Runs the owner's method bound under a name (see TimerBinder); a failure is raised, never passed over.
 */
class TrialTimer {
    final Object owner;
    final Map<String, Method> methods;

    TrialTimer(Object owner, Map<String, Method> methods) {
        this.owner = owner;
        this.methods = methods;
    }

    void trigger(String name) {
        try {
            Method method = methods.get(name);
            if (method != null) {
                method.invoke(owner);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
