/*
 * Lazily creates one process-wide HandlerThread, started when the singleton is built, and hands
 * out its Looper so that handlers on both sides share that thread. getInstance is synchronized, so
 * concurrent first calls still create a single instance.
 */
package com.apptimize;

import android.os.HandlerThread;
import android.os.Looper;

/**
 * The one background thread whose Looper runs the Messenger handlers of the client and the service side.
 */
class ServiceRegistry {
    private static ServiceRegistry instance;
    private final HandlerThread thread = new HandlerThread(ServiceRegistry.class.getSimpleName());

    private ServiceRegistry() {
        thread.start();
    }

    static synchronized ServiceRegistry getInstance() {
        if (instance == null) {
            instance = new ServiceRegistry();
        }
        return instance;
    }

    Looper getLooper() {
        // HandlerThread.getLooper blocks until the started thread has prepared its looper.
        return thread.getLooper();
    }
}
