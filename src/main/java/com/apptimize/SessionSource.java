/*
 * Resolves its key against the event context's feature flags each time a condition is evaluated,
 * so nothing is cached here.
 */
package com.apptimize;

/**
 * A condition value from the session's flag of the key.
 */
class SessionSource extends ValueSource {
    SessionSource(String key, SessionController context) {
        super(Condition.stringTable[17], key);
    }

    @Override
    Object resolve(EventContext context) {
        return context.getFeatureFlags().get(key);
    }
}
