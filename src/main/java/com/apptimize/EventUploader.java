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
    static final String TAG = EventUploader.class.getSimpleName();

    private static final String[] STRINGS = { decode(""), decode(""), decode("") };

    final SessionController environment;
    final EventBuffer lock;

    final StorageFactory store;
    final UploaderSettings settings;
    private final StateProvider provider;
    final SerialExecutor eventBus;
    final long sessionStart;

    public static boolean enabled = false;

    Dispatcher handler;
    private UploaderState state;

    public EventUploader(StorageFactory store, StateProvider state, UploaderSettings settings, SessionController environment, EventBuffer lock, SerialExecutor bus) {
        this.store = store;
        this.provider = state;
        this.settings = settings;
        this.environment = environment;
        this.lock = lock;
        this.eventBus = bus;

        this.sessionStart = this.environment.getState().getStartTime();

        try {
            handler = new DispatcherBuilder(this).add(STRINGS[1], EventUploader.class.getDeclaredMethod("", EntryBuilder.class, EntryFlusher.class))
                    .add(STRINGS[0], EventUploader.class.getDeclaredMethod("", String.class))
                    .build(environment.getProvider());
        } catch (NoSuchMethodException ex) {

            Logger.warn(TAG, STRINGS[2], ex);
        }
        this.state = createState();
    }

    /**
     * Reverses the XOR encoding of the literals held in {@link #STRINGS}.
     */
    private static String decode(String encoded) {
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
        flush();
    }

    @Override
    public void onResume() {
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
        dispatchNow(entry, flusher);
    }

    protected void sendPing() {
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

    protected void sendEvent(String name, FeatureType view, Map<String,Object> dimensions) {
        enqueue(EventEntry.builder().setName(name).setFeatureType(view).setAttributes(dimensions), EntryFlusher.IMMEDIATE);
    }

    protected void sendUserData(EventRecord data) {
        enqueue(UserDataEntry.builder().setId(data.getId()).setRecord(data), EntryFlusher.IMMEDIATE);
    }

    protected void sendResults(int sync, Set<Long> experiments, List<EventRecord> events) {
        enqueue(ResultsEntry.builder()
                .setSync(sync)
                .setExperiments(experiments)
                .setRecords(events), EntryFlusher.IMMEDIATE);
    }

    protected void sendUpdates(Set<Long> experiments,List<EventRecord> events) {
        enqueue(UpdatesEntry.builder()
                .setExperiments(experiments)
                .setRecords(events)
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
        environment.getProvider().ensureReady();
        List<JSONObject> pvs = new ArrayList<>();
        StrictMode.ThreadPolicy policy = StrictMode.allowThreadDiskWrites();
        try {
            SessionProvider session = store.open();
            synchronized (lock) {
                lock.flush();
                StorageTransaction select = session.beginRead();
                try {
                    pvs = select.getAll();
                    select.commit();
                } finally {
                    select.finish();
                }
            }
        } finally {
            StrictMode.setThreadPolicy(policy);
        }
        return pvs;
    }

    /**
     * Check if there are any pending events.
     * @return true if there are events available, false otherwise
     */
    protected boolean hasPendingEvents() {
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
            synchronized (lock) {
                StorageTransaction select = session.beginRead();
                try {
                    count = select.count();
                    count += lock.size();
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

    protected void uploadEvents(List<JSONObject> pvs, HttpURLConnection connection) {
        state.upload(pvs, connection);
    }

    private void dispatchNow(EntryBuilder<?, ?> entry, EntryFlusher flusher) {
        state.dispatch(entry, flusher);
    }

    private void enqueue(EntryBuilder<?, ?> entry, EntryFlusher flusher) {
        if (state.isClosed()) {
            return;
        }
        applyDefaults(entry);
        dispatch(entry, flusher);
    }

    private void applyDefaults(EntryBuilder<?, ?> entry) {
        applyTimestamps(entry, environment.getState().getTime(), environment.getState().getOffset());
    }

    private void applyTimestamps(EntryBuilder<?, ?> entry, long when, long offset) {
        setTiming(entry, when, offset);
        applyIdentity(entry);
    }

    private void applyIdentity(EntryBuilder<?, ?> entry) {
        entry.setIdentity(provider.query(ConfigKeys.newFilter()));
    }

    private void setTiming(EntryBuilder<?, ?> entry, long when, long offset) {
        entry.setTime(when);
        entry.setOffset(offset);
        entry.setSessionStart(sessionStart);
    }
}
