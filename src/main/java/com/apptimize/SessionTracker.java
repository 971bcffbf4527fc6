/*
 * Runs the owner's method bound under a name with the given arguments, through reflection.
 */
package com.apptimize;

import java.lang.reflect.Method;
import java.util.Map;

/**
 * Records a named session call by running the owner's method bound under that name (see SessionTrackerBinder).
 */
class SessionTracker extends TrialTimer {
    SessionTracker(Object owner, Map<String, Method> methods) {
        super(owner, methods);
    }

    void record(String name, long value, Object[] args) {
        try {
            Method method = methods.get(name);
            if (method != null) {
                // A name with no binding does nothing.
                method.invoke(owner, args);
            }
        } catch (ReflectiveOperationException e) {
            // Reflection failures are logged with the name and not rethrown; this includes an
            // exception thrown by the method itself, which arrives wrapped in
            // InvocationTargetException. An argument mismatch raises IllegalArgumentException,
            // which is not caught here.
            Logger.error(SessionManager.TAG, name, e);
        }
    }
}
