/*
 * Resolves its key against the event context's user properties, and decides version comparison per
 * key by whether that property carries a flag.
 */
package com.apptimize;

/**
 * A condition value from the user property of the key; the property's flag says to compare it as a version.
 */
class UserPropertySource extends ValueSource {
    UserPropertySource(String key) {
        super(Condition.stringTable[22], key);
    }

    @Override
    boolean comparesAsVersions(EventContext context) {
        return context.getProperties().hasFlag(key);
    }

    @Override
    Object resolve(EventContext context) {
        return context.getProperties().get(key);
    }
}
