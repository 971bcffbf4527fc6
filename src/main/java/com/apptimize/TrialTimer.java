package com.apptimize;

import java.lang.reflect.Method;
import java.util.Map;

/**
 * Runs the owner's check bound under a name (see TimerBinder); a failing check is raised, never passed over.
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
            methods.get(name).invoke(owner);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
