/*
 * Acts as the uploader state that queues entries into the owner's buffer, each stamped with the
 * current user id, and drives the uploads. flush allows one upload at a time: the first caller
 * installs a latch and queues a job on the executor that opens a connection to the settings URL,
 * loads the pending events, uploads them and then counts the latch down, with a LatchWaitTask
 * queued after it. Entries whose feature type is outside the filter set are dropped unless the
 * type is ALWAYS_ENABLED. upload posts a JSON array and, unless the server answers 2xx, saves the
 * entries to the store for a later try.
 */
package com.apptimize;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The uploader's default state: runs entries and user ids on the uploader's executor, stores the
 * entries and uploads the stored ones, one upload at a time.
 */
class EntryManager implements UploaderState {
    final EventUploader owner;
    /**
     * Non-null while an upload job is in flight; flush enters only by a compareAndSet from null,
     * and getUploading exposes the reference.
     */
    private final AtomicReference<CountDownLatch> uploading = new AtomicReference<>();
    /**
     * Set by stop and cleared by start; isClosed reports it.
     */
    private volatile boolean closed;
    /**
     * Null means every feature type is accepted.
     */
    private volatile Set<FeatureType> filters;
    /**
     * Stamped into each entry when it is added, so an entry keeps the id that was current at that
     * time.
     */
    private volatile String userId;

    EntryManager(EventUploader owner) {
        this.owner = owner;
    }

    static void ensureReady(EntryManager manager) {
        manager.owner.environment.getProvider().ensureReady();
    }

    static AtomicReference<CountDownLatch> getUploading(EntryManager manager) {
        return manager.uploading;
    }

    /**
     * Sets the id and then flushes, so the pending entries start uploading right after the change.
     */
    static void updateUserId(EntryManager manager, String userId) {
        manager.userId = userId;
        manager.flush();
    }

    static void addEntry(EntryManager manager, EntryBuilder<?, ?> entry, EntryFlusher flusher) {
        // Only an EventEntry carries a feature type; other kinds of entry always pass the filter.
        if (entry instanceof EventEntry && !manager.accepts(((EventEntry) entry).featureType)) {
            return;
        }
        // The current user id is put into the entry's own JSON before it is buffered.
        manager.owner.buffer.add(new RuntimeFlags(entry.put("userId", manager.userId).json));
        if (flusher == EntryFlusher.IMMEDIATE) {
            manager.flush();
        }
    }

    private boolean accepts(FeatureType type) {
        // With filters {A}, A and ALWAYS_ENABLED pass and B is rejected; with null filters
        // everything passes; with an empty set only ALWAYS_ENABLED passes.
        return filters == null || type == FeatureType.ALWAYS_ENABLED || filters.contains(type);
    }

    /**
     * Writes all entries in one transaction; finish runs even if saveAll or commit throws.
     */
    private void save(List<JSONObject> entries) {
        EventWriter writer = owner.store.open().beginWrite();
        try {
            writer.saveAll(entries);
            writer.commit();
        } finally {
            writer.finish();
        }
    }

    @Override
    public void flush(String user) {
        owner.executor.execute(new SendUserIdTask(this, user));
    }

    @Override
    public void flush() {
        CountDownLatch latch = new CountDownLatch(1);
        // Only the caller that swaps null for its latch schedules work; while a latch is
        // installed, further flush calls return at once without queueing another upload.
        if (uploading.compareAndSet(null, latch)) {
            owner.executor.execute(() -> {
                try {
                    // The connection is opened before the pending check, and the upload uses it
                    // only when there are pending events.
                    HttpURLConnection connection = (HttpURLConnection) owner.settings.url.openConnection();
                    List<JSONObject> pending = owner.loadPendingEvents();
                    if (!pending.isEmpty()) {
                        owner.uploadEvents(pending, connection);
                    }
                } catch (IOException e) {
                    Logger.warn(EventUploader.TAG, "", e);
                } finally {
                    // Counted down in finally, so the waiting task is released even after an I/O
                    // or runtime failure.
                    latch.countDown();
                }
            });
            // Queued behind the upload job on the same executor, holding the latch that job counts
            // down.
            owner.executor.execute(new LatchWaitTask(this, latch));
        }
    }

    @Override
    public void reset() {
        // Drops only the buffered entries; the stored entries and the upload latch stay as they
        // are.
        owner.buffer.clear();
    }

    @Override
    public void start() {
        // Reopens the manager and queues the process-wide user id to be sent through the executor.
        closed = false;
        flush(UserIdProvider.userId);
    }

    @Override
    public void stop() {
        closed = true;
    }

    @Override
    public void setFilters(Set<FeatureType> types) {
        filters = types;
    }

    /** Posts the entries as a JSON array; keeps them for the next upload unless the server took them. */
    @Override
    public void upload(List<JSONObject> entries, HttpURLConnection connection) {
        try {
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(new JSONArray(entries).toString().getBytes("UTF-8"));
            }
            // Any 2xx status counts as taken: 200 and 204 return before save, while 301 or 500
            // fall through to save.
            if (connection.getResponseCode() / 100 == 2) {
                return;
            }
        } catch (IOException e) {
            Logger.warn(EventUploader.TAG, "", e);
        } finally {
            // Disconnects in every case, including the early return on success.
            connection.disconnect();
        }
        // Reached after a non-2xx answer or an I/O failure, so those entries are stored for a
        // later upload.
        save(entries);
    }

    @Override
    public void dispatch(EntryBuilder<?, ?> entry, EntryFlusher flusher) {
        // Hands the entry to an EntryFlushTask on the executor instead of adding it on the
        // caller's thread.
        owner.executor.execute(new EntryFlushTask(this, entry, flusher));
    }

    @Override
    public boolean isClosed() {
        return closed;
    }
}
