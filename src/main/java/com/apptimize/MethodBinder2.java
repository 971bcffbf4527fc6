package com.apptimize;

import java.lang.reflect.Method;

/**
 * Binds names to methods of an owner and builds the SessionTracker that runs them.
 */
class MethodBinder2 extends TimerBinder {
    MethodBinder2(Object owner) {
        super(owner);
    }

    @Override
    MethodBinder2 bind(String name, Method method) {
        super.bind(name, method);
        return this;
    }

    @Override
    SessionTracker build(ConfigProvider provider) {
        return new SessionTracker(owner, methods);
    }
}
