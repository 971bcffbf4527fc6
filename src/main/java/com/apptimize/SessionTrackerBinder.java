/*
 * Behaves like TimerBinder, but bind returns this subtype so chained calls keep it, and build
 * yields a SessionTracker over the owner and the bound methods.
 */
package com.apptimize;

import java.lang.reflect.Method;

/**
 * Binds names to methods of an owner and builds the SessionTracker that runs them.
 */
class SessionTrackerBinder extends TimerBinder {
    SessionTrackerBinder(Object owner) {
        super(owner);
    }

    @Override
    SessionTrackerBinder bind(String name, Method method) {
        super.bind(name, method);
        return this;
    }

    @Override
    SessionTracker build(ConfigProvider provider) {
        return new SessionTracker(owner, methods);
    }
}
