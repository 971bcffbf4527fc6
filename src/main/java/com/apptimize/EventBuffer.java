/*
 * Buffers RuntimeFlags events in memory and persists them in batches through a StorageFactory.
 * start builds the buffer and schedules a BufferFlushTask every 2000 ms, with the first run after
 * 2000 ms. stop cancels that schedule without interrupting a run already in progress. Every
 * instance method except stop first calls the provider's checkThread.
 */
package com.apptimize;

import android.os.StrictMode;

import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class EventBuffer {

    private final StorageFactory storage;
    private final List<RuntimeFlags> pending = new LinkedList<>();
    private SessionController sdk;

    private EventBuffer(StorageFactory storage, SessionController sdk) {
        this.storage = storage;
        this.sdk = sdk;
    }

    public static EventBuffer start(StorageFactory storage, SessionController sdk, ScheduledExecutorService executor) {
        EventBuffer buffer = new EventBuffer(storage, sdk);
        buffer.flushFuture = executor.scheduleWithFixedDelay(new BufferFlushTask(sdk, buffer), 2000L,
                2000L, TimeUnit.MILLISECONDS);
        return buffer;
    }

    private ScheduledFuture<?> flushFuture;

    public synchronized void stop() {
        flushFuture.cancel(false);
    }

    public synchronized void add(RuntimeFlags event) {
        sdk.getProvider().checkThread();

        pending.add(event);
    }

    public synchronized int size() {
        sdk.getProvider().checkThread();

        return pending.size();
    }

    public synchronized void flush() {
        sdk.getProvider().checkThread();

        if (!pending.isEmpty()) {
            // StrictMode is relaxed to allow disk writes on this thread, and the previous policy
            // is restored in finally even when writing throws.
            StrictMode.ThreadPolicy policy = StrictMode.allowThreadDiskWrites();
            try {
                EventWriter writer = storage.open().beginWrite();
                try {
                    writer.write(pending);

                    writer.commit();
                } finally {
                    // finish runs whether or not write and commit succeeded.
                    writer.finish();
                }
            } finally {
                StrictMode.setThreadPolicy(policy);
            }

            // Pending events are cleared only after a successful write and commit. If either
            // throws, the events stay buffered for the next flush.
            pending.clear();
        }
    }

    /**
     * Unlike flush, this method is not synchronized and does not clear the buffer, so the caller
     * must call clear if the events should not be written again.
     */
    public void drainTo(EventWriter writer) {
        sdk.getProvider().checkThread();

        if (!pending.isEmpty()) {
            writer.write(pending);
        }
    }

    public void clear() {
        sdk.getProvider().checkThread();

        pending.clear();
    }
}
