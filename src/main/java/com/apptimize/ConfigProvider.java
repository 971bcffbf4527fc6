/*
 * Holds per-process state: a random session id chosen at construction, a lazily filled map of
 * named Entity objects, a prepared flag, and the service's slot answer, which decides whether this
 * process is the active one. Entity implements Source, Level and Counter, so getSource and
 * getLevel hand out the same object for a name. Reports are sent through the running SDK's
 * messenger.
 */
package com.apptimize;

import android.app.Application;
import android.os.Message;
import android.os.RemoteException;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

/**
 * The per-process router: the process's role and state, and the named entities whose values processes compare.
 */
class ConfigProvider implements SlotListener {
    static int mode;
    private static final String TAG = ConfigProvider.class.getSimpleName();
    private final Map<String, Entity> entities = new HashMap<>();
    /**
     * Drawn once from a new Random in [0, Integer.MAX_VALUE), so it is never negative.
     */
    private final int sessionId = new Random().nextInt(Integer.MAX_VALUE);
    private volatile boolean prepared;
    // the service's answer to this process's acquire: whether it holds the slot; null until the answer comes
    private volatile Boolean granted;

    ConfigProvider(EventTracker tracker) {
    }

    synchronized Entity get(String name) {
        // Creates the entity on the first request; later calls with the same name return that same
        // instance, under this provider's lock.
        return entities.computeIfAbsent(name, key -> new Entity());
    }

    Source getSource(String name) {
        return get(name);
    }

    Level getLevel(String name) {
        return get(name);
    }

    int getSessionId() {
        return sessionId;
    }

    // True when this process runs the service that the app's processes bind to.
    boolean isServiceProcess() {
        // False while no SDK instance is running.
        ApptimizeManager sdk = Apptimize.getInstance();
        return sdk != null && AppInfoHelper.getServiceProcessName(sdk.getContext(), ApptimizeService.class.getName()).equals(Application.getProcessName());
    }

    // In the service process a report goes straight to the local broadcaster.
    void handleEvent(Message message) {
        try {
            // A RemoteException from the messenger is logged and not rethrown, so callers never
            // see a failed send.
            Apptimize.getInstance().getMessenger().send(message);
        } catch (RemoteException e) {
            Logger.error(TAG, e.toString(), e);
        }
    }

    /**
     * Errors take the same path as events.
     */
    void handleError(Message message) {
        handleEvent(message);
    }

    @Override
    public void start() {
        // Once start or stop has run, isActive reports this answer and no longer falls back to the
        // process name.
        granted = true;
    }

    @Override
    public void stop() {
        granted = false;
    }

    // True in the process that the service granted the slot; until it answers, true in the app's main process.
    boolean isActive() {
        if (granted != null) {
            return granted;
        }
        ApptimizeManager sdk = Apptimize.getInstance();
        // With no running SDK, the fallback counts this process as active.
        return sdk == null || sdk.getContext().getApplicationInfo().processName.equals(Application.getProcessName());
    }

    boolean isEnabled() {
        // True when no SDK instance exists; otherwise the SDK's own enabled state.
        ApptimizeManager sdk = Apptimize.getInstance();
        return sdk == null || sdk.isEnabled();
    }

    void prepare() {
        // Only ever set to true; nothing in this class resets it.
        prepared = true;
    }

    boolean isAvailable() {
        return prepared;
    }

    // Disk work must stay off the main thread; checked only in builds with debug checks.
    void checkThread() {
        if (Config.debugChecks && AppInfoHelper.isMainThread()) {
            Logger.warn(TAG, Thread.currentThread().getName());
        }
    }

    /**
     * Performs only the thread check; it neither waits nor prepares anything.
     */
    void ensureReady() {
        checkThread();
    }

    /** A named entity: the values recorded for it by name and arguments, and the count of its changes. */
    static class Entity implements Source, Source.Sync, Level, Counter {
        /**
         * Keyed by the name followed by Arrays.toString of the arguments: name "v" with args {1,
         * "a"} gives "v[1, a]", and null args give "vnull".
         */
        private final Map<String, Long> values = new HashMap<>();
        /**
         * Counts every record call, including ones that store an unchanged value.
         */
        private long changes;

        synchronized void record(String name, long value, Object[] args) {
            values.put(name + Arrays.toString(args), value);
            changes++;
        }

        @Override
        public synchronized long versionOf(String name, Object[] args) {
            Long value = values.get(name + Arrays.toString(args));
            // A key never recorded reads as 0, the same as a recorded 0.
            return value == null ? 0L : value;
        }

        @Override
        public long getSelectedValue(String name, Object[] args) {
            return versionOf(name, args);
        }

        @Override
        public Source.Sync getSync() {
            return this;
        }

        @Override
        public synchronized void complete() {
            // Wakes every thread waiting on this entity's monitor.
            notifyAll();
        }

        @Override
        public Counter getCounter() {
            return this;
        }

        @Override
        public synchronized long getValue() {
            // Gives the number of record calls so far; the other Counter members keep their
            // defaults.
            return changes;
        }
    }
}
