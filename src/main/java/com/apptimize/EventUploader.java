/*
 * Builds each outgoing entry type (ping, initialization, batch, custom event, event, user data,
 * results, updates), stamps it with the session time, offset, session start and an identity
 * snapshot, and passes it with a flush mode to the current UploaderState. Lifecycle calls and the
 * pause and resume callbacks also delegate to that state, which starts as an EntryManager built
 * around this object. The pending-event queries open storage and hold the in-memory buffer's lock
 * while they read, so persisted rows and buffered entries are seen together.
 */
package com.apptimize;

import android.os.StrictMode;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

/**
 * Stamps outgoing entries with timing and identity data and hands them to the current uploader state.
 */

public class EventUploader implements ConfigManager.Pausable {
    /**
     * Log tag used when dispatcher setup fails in the constructor.
     */
    static final String TAG = EventUploader.class.getSimpleName();

    /**
     * Entries 0 and 1 are the keys registered with the dispatcher, and entry 2 is the warning
     * logged if that registration fails.
     */
    private static final String[] STRINGS = { decode(""), decode(""), decode("") };

    final SessionController environment;
    final EventBuffer buffer;

    final StorageFactory store;
    final UploaderSettings settings;
    private final StateProvider provider;
    final SerialExecutor executor;
    /**
     * Read once at construction, so every entry from this uploader carries the same session start.
     */
    final long sessionStart;

    public static boolean enabled = false;

    /**
     * Stays null if the method lookup in the constructor throws.
     */
    Dispatcher dispatcher;
    /**
     * Target of every lifecycle, dispatch and upload call made by this class.
     */
    private UploaderState state;

    public EventUploader(StorageFactory store, StateProvider provider, UploaderSettings settings, SessionController environment, EventBuffer buffer, SerialExecutor executor) {
        this.store = store;
        this.provider = provider;
        this.settings = settings;
        this.environment = environment;
        this.buffer = buffer;
        this.executor = executor;

        this.sessionStart = this.environment.getState().getStartTime();

        try {
            // Registers two named methods on a builder bound to this uploader, then builds the
            // dispatcher against the environment's provider.
            dispatcher = new DispatcherBuilder(this).add(STRINGS[1], EventUploader.class.getDeclaredMethod("", EntryBuilder.class, EntryFlusher.class))
                    .add(STRINGS[0], EventUploader.class.getDeclaredMethod("", String.class))
                    .build(environment.getProvider());
        } catch (NoSuchMethodException ex) {

            // The failure is only logged, so construction goes on with the dispatcher left null.
            Logger.warn(TAG, STRINGS[2], ex);
        }
        // Created last because EntryManager is handed this object, and every field above is
        // already assigned by then.
        this.state = createState();
    }

    /**
     * Reverses the XOR encoding of the literals held in {@link #STRINGS}.
     */
    private static String decode(String encoded) {
        // Each character is XORed with a key chosen by its index mod 5, so index 7 gives 7 % 5 = 2
        // and uses key 79. The result is interned.
        char[] chars = encoded.toCharArray();
        int index = 0;
        while (index < chars.length) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 30;
                    break;
                case 1:
                    key = 55;
                    break;
                case 2:
                    key = 79;
                    break;
                case 3:
                    key = 71;
                    break;
                default:
                    key = 86;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
            index++;
        }
        return new String(chars).intern();
    }

    /**
     * Creates the initial uploader state.
     */
    private UploaderState createState() {
        return new EntryManager(this);
    }

    /**
     * @param user the user passed on to the current state
     */
    public void flush(String user) {
        state.flush(user);
    }

    public void flush() {
        state.flush();
    }

    public void reset() {
        state.reset();
    }

    public void start() {
        state.start();
    }

    public void stop() {
        state.stop();
    }

    @Override
    public void onPause() {
        // Pausing flushes the current state rather than stopping it.
        flush();
    }

    @Override
    public void onResume() {
        // Resuming calls start on the current state.
        start();
    }

    public void setFilters(Set<FeatureType> types) {
        state.setFilters(types);
    }

    /**
     * Override point for EventUploader subclasses
     * @param entry
     * @param flusher
     */
    protected void dispatch(EntryBuilder<?, ?> entry, EntryFlusher flusher) {
        // By default the stamped entry goes straight to the current state with no extra handling.
        dispatchNow(entry, flusher);
    }

    protected void sendPing() {
        // Pings use the immediate flusher, while initialization, batch and custom events use the
        // deferred one.
        enqueue(PingEntry.builder(), EntryFlusher.IMMEDIATE);
    }

    protected void sendInitialization() {
        enqueue(InitializationEntry.builder(), EntryFlusher.DEFERRED);
    }

    protected void sendBatch(List<Version> versions) {
        enqueue(BatchEntry.builder().setVersions(versions), EntryFlusher.DEFERRED);
    }

    protected void sendCustomEvent(String name, Map<String,Object> params) {
        enqueue(CustomEventEntry.builder().setName(name).setAttributes(params), EntryFlusher.DEFERRED);
    }

    protected void sendEvent(String name, FeatureType featureType, Map<String,Object> attributes) {
        enqueue(EventEntry.builder().setName(name).setFeatureType(featureType).setAttributes(attributes), EntryFlusher.IMMEDIATE);
    }

    protected void sendUserData(EventRecord data) {
        enqueue(UserDataEntry.builder().setId(data.getId()).setRecord(data), EntryFlusher.IMMEDIATE);
    }

    protected void sendResults(int sync, Set<Long> experiments, List<EventRecord> records) {
        enqueue(ResultsEntry.builder()
                .setSync(sync)
                .setExperiments(experiments)
                .setRecords(records), EntryFlusher.IMMEDIATE);
    }

    protected void sendUpdates(Set<Long> experiments,List<EventRecord> records) {
        // The state snapshot comes from the same provider query that enqueue later uses for the
        // identity.
        enqueue(UpdatesEntry.builder()
                .setExperiments(experiments)
                .setRecords(records)
                .setStateSnapshot(provider.query(ConfigKeys.newFilter())), EntryFlusher.IMMEDIATE);
    }

    /**
     * Hook for subclasses; does nothing by default.
     * @param events the requests in the pending batch
     */
    protected void onBatchReady(List<Version> events) {}

    /**
     * Load the pending events that have been persisted.
     * @return the persisted events
     */
    protected List<JSONObject> loadPendingEvents() {
        // The provider is made ready before any storage is opened.
        environment.getProvider().ensureReady();
        List<JSONObject> entries = new ArrayList<>();
        // Disk writes are allowed for the duration of the read, and the previous thread policy is
        // restored in the finally block.
        StrictMode.ThreadPolicy policy = StrictMode.allowThreadDiskWrites();
        try {
            SessionProvider session = store.open();
            synchronized (buffer) {
                // The buffer is flushed while its lock is held, just before the read, so buffered
                // entries are included in the result.
                buffer.flush();
                StorageTransaction select = session.beginRead();
                try {
                    // If getAll throws, the empty list is never replaced, the transaction is still
                    // finished, and the exception propagates.
                    entries = select.getAll();
                    select.commit();
                } finally {
                    select.finish();
                }
            }
        } finally {
            StrictMode.setThreadPolicy(policy);
        }
        return entries;
    }

    /**
     * Check if there are any pending events.
     * @return true if there are events available, false otherwise
     */
    protected boolean hasPendingEvents() {
        // A disabled provider reports no pending events without opening storage.
        if (!environment.getProvider().isEnabled()) {
            return false;
        }
        return countPendingEvents() != 0;
    }

    /**
     * Count the total number of pending events, including persisted and pending in-memory
     * @return the sum total of persisted and pending in-memory requests
     */
    protected int countPendingEvents() {
        environment.getProvider().ensureReady();
        int count = 0;
        StrictMode.ThreadPolicy policy = StrictMode.allowThreadDiskWrites();
        try {
            SessionProvider session = store.open();
            synchronized (buffer) {
                StorageTransaction select = session.beginRead();
                try {
                    count = select.count();
                    // Both counts are taken while holding the buffer lock, the same lock
                    // loadPendingEvents holds while it flushes the buffer, so that flush cannot
                    // run between the two reads.
                    count += buffer.size();
                    select.commit();
                } finally {
                    select.finish();
                }
            }
        } finally {
            StrictMode.setThreadPolicy(policy);
        }
        return count;
    }

    protected void uploadEvents(List<JSONObject> entries, HttpURLConnection connection) {
        state.upload(entries, connection);
    }

    private void dispatchNow(EntryBuilder<?, ?> entry, EntryFlusher flusher) {
        state.dispatch(entry, flusher);
    }

    private void enqueue(EntryBuilder<?, ?> entry, EntryFlusher flusher) {
        // Once the state is closed, entries are dropped without being stamped or dispatched.
        if (state.isClosed()) {
            return;
        }
        // Stamping happens before dispatch, so a subclass overriding dispatch receives an entry
        // that is already stamped.
        applyDefaults(entry);
        dispatch(entry, flusher);
    }

    private void applyDefaults(EntryBuilder<?, ?> entry) {
        // Time and offset come from the same session state that supplied sessionStart.
        applyTimestamps(entry, environment.getState().getTime(), environment.getState().getOffset());
    }

    private void applyTimestamps(EntryBuilder<?, ?> entry, long when, long offset) {
        setTiming(entry, when, offset);
        applyIdentity(entry);
    }

    private void applyIdentity(EntryBuilder<?, ?> entry) {
        // The identity is queried again for each entry instead of being cached.
        entry.setIdentity(provider.query(ConfigKeys.newFilter()));
    }

    private void setTiming(EntryBuilder<?, ?> entry, long when, long offset) {
        entry.setTime(when);
        entry.setOffset(offset);
        entry.setSessionStart(sessionStart);
    }
}
