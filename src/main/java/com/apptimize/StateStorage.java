package com.apptimize;

/**
 * Holds the current SDK settings; clearing them returns to the defaults and updates the registered session.
 */
class StateStorage {
    private SdkSettings current = SdkSettings.defaultConfig;
    private SessionManager manager;

    synchronized void register(SessionManager manager) {
        this.manager = manager;
    }

    synchronized SdkSettings current() {
        return current;
    }

    synchronized void clearCache() {
        current = SdkSettings.defaultConfig;
        manager.getExpiry();
    }
}
