/*
 * Holds the active SdkSettings, starting from the defaults, behind the instance lock so that
 * readers see the latest update. Every update, including the reset to defaults in clearCache,
 * calls into the registered SessionManager while holding that lock.
 */
package com.apptimize;

/**
 * Holds the current SDK settings, the downloaded ones or the defaults; each change updates the registered session.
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

    synchronized void update(SdkSettings settings) {
        // register must be called first: update calls the manager, which is null until then.
        current = settings;
        manager.getExpiry();
    }

    synchronized void clearCache() {
        update(SdkSettings.defaultConfig);
    }
}
