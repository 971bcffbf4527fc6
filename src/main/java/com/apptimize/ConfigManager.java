/*
 * Holds the SDK's central state: the current config state with a time-based version, the keyed
 * variable and attribute stores, the flags and experiment records from the last parsed response,
 * and the listener lists. save walks a parsed response and swaps in the new flags, records and
 * experiment ids under the lock; outside the lock it then updates settings, uploads experiment
 * updates and tells the state listeners, the processed listeners and the callback, in that order.
 * adjustActivityCount counts the activities in front and fires the foreground and background
 * notices when that count leaves or reaches zero. As a PropertyProvider it gives the attribute
 * view as the user properties.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Holds the config state, the variables, the attributes and the listeners; counts the activities in front.
 * It gives the attributes as the user properties that conditions read.
 */
class ConfigManager implements PropertyProvider, TaskHandler {
    /** A part that rests while no activity is in front. */
    interface Pausable {
        void onPause();

        void onResume();
    }

    /** Told when the config or the experiments change. */
    interface Listener {
        void onConfigChanged();
    }

    /**
     * Set from onConfigUpdated's disabled flag; save's visitor reads its negation through a
     * lambda.
     */
    boolean shutdown;
    boolean optedOut;
    final Pausable eventLogger;
    final Pausable networkClient;
    final EventUploader uploader;
    /**
     * Notifier is an inner class, so it reaches this manager's listener list.
     */
    final Notifier experimentNotifier = new Notifier();
    final ConfigKeys variables = new ConfigKeys();
    final ConfigKeys attributes = new ConfigKeys();
    final List<Apptimize.OnExperimentsProcessedListener> processedListeners = new ArrayList<>();
    private final List<Listener> listeners = new ArrayList<>();
    private final List<StateListener> stateListeners = new ArrayList<>();
    /**
     * Kept as a set, so activating a variant that is already active adds nothing.
     */
    private final Set<Variant> activeVariants = new HashSet<>();
    private ConfigState state;
    /**
     * Wall-clock time of the last handleStateChange; null until the first one.
     */
    private Long stateVersion;
    /**
     * Replaced on every save; getTagInfo and getTagSets both return it.
     */
    TagInfo tagInfo;
    /**
     * Updated from each parsed response's settings; getSettings reads its current value.
     */
    final StateStorage storage = new StateStorage();
    // what the tracking visitor kept of the last response: the flags by key, the experiments and their records
    Map<String, NamedFlag> flags = new HashMap<>();
    Set<Long> experimentIds = new HashSet<>();
    Map<Long, EventRecord> records = new HashMap<>();
    /**
     * Counts completed save walks; incremented under the lock.
     */
    int syncs;
    /**
     * Counts the activities in front; changed only through adjustActivityCount and guarded by this
     * manager's lock.
     */
    private int activityCount;
    /**
     * Told on the foreground and background edges; the list is guarded by this manager's lock.
     */
    private final List<ActivityEventListener> tasks = new ArrayList<>();

    ConfigManager(Pausable eventLogger, Pausable networkClient, EventUploader uploader) {
        this.eventLogger = eventLogger;
        this.networkClient = networkClient;
        this.uploader = uploader;
    }

    /** Tells the registered listeners that the experiments changed. */
    class Notifier {
        void notifyListeners() {
            // Iterates a copy, so a listener that registers another listener during its callback
            // doesn't break the loop.
            for (Listener listener : new ArrayList<>(listeners)) {
                listener.onConfigChanged();
            }
        }
    }

    /** The parts told when the app comes to the front (an activity counts again) and when it leaves it. */
    @Override
    public synchronized void addActivityListener(ActivityEventListener task) {
        tasks.add(task);
    }

    /** Whether no activity is in front. */
    @Override
    public synchronized boolean isInBackground() {
        return activityCount == 0;
    }

    synchronized void adjustActivityCount(int delta) {
        activityCount += delta;
        // A count equal to a positive delta means the count was zero before this call: from 0 with
        // delta 1 the count becomes 1 and every task gets onActivityEvent(null); from 1 to 2
        // nothing fires.
        if (activityCount == delta && delta > 0) {
            for (ActivityEventListener task : tasks) {
                task.onActivityEvent(null);
            }
        }
        // Reaching zero means nothing is in front: each task gets onEvent and the uploader is
        // flushed. A negative delta that jumps past zero, such as from 1 by -2, doesn't fire this.
        if (activityCount == 0) {
            for (ActivityEventListener task : tasks) {
                task.onEvent();
            }
            flushEvents();
        }
    }

    /**
     * Does nothing while no SessionManager instance exists.
     */
    void refreshState() {
        SessionManager session = SessionManager.currentInstance();
        if (session != null) {
            session.sendIfReady();
        }
    }

    void scheduleRefresh() {
        SessionManager session = SessionManager.currentInstance();
        if (session != null) {
            session.refresh(true);
        }
    }

    /**
     * Stores the disabled flag before notifying, so listeners already see the new shutdown value;
     * every listener is told on each update.
     */
    void onConfigUpdated(boolean libraryDisabled, ExperimentSet affectedExperiments) {
        shutdown = libraryDisabled;
        experimentNotifier.notifyListeners();
    }

    void notifyExperimentsProcessed() {
        for (Apptimize.OnExperimentsProcessedListener listener : new ArrayList<>(processedListeners)) {
            listener.onExperimentsProcessed();
        }
    }

    /**
     * The version is the wall-clock time of the change, so two changes in the same millisecond
     * share a version; getState and getStateVersion read under the same lock.
     */
    synchronized void handleStateChange(ConfigState oldState, ConfigState newState) {
        state = newState;
        stateVersion = System.currentTimeMillis();
    }

    synchronized Object getState() {
        return state;
    }

    synchronized Long getStateVersion() {
        return stateVersion;
    }

    TagInfo getTagInfo() {
        return tagInfo;
    }

    /**
     * Only flushes the uploader; no state is written here.
     */
    void saveSessionState() {
        flushEvents();
    }

    /**
     * Walks a response's tree with the tracking visitor, which keys its flags and carries the experiments' records over;
     * keeps its tag for this app version, hands its settings to the session's holder, uploads its experiments, then
     * runs the callback.
     */
    void save(ResponseParser parser, String urlsHash, String tag, DebugFlags callback) {
        // Captured inside the lock, so state listeners later get the state that was current when
        // this save began.
        ConfigState oldState;
        // Fresh containers for this walk; the old records map is passed to the visitor beside them
        // and is replaced by walked afterwards.
        Map<Long, EventRecord> walked = new HashMap<>();
        Set<Long> ids = new HashSet<>();
        synchronized (this) {
            oldState = state;
            tagInfo = new TagInfo(MapUtils.currentId(), tag);
            // A new map is assigned rather than the old one cleared, so the previous map object is
            // left as it was.
            flags = new HashMap<>();
            TrackingVisitor visitor = new TrackingVisitor(records, walked, ids, flags, new HashMap<String, Long>(),
                    new ArrayList<ExperimentGroup>(), parser.context);
            // The visitor gets a supplier of !shutdown, evaluated when the visitor calls it rather
            // than fixed here.
            TrackingVisitor.setConfig(visitor, () -> !shutdown);
            parser.walk(visitor, TrackingVisitor.setSession(visitor, new SessionHolder()));
            // Swapped only after the walk returns, so during the walk records still holds the
            // previous response's map.
            records = walked;
            experimentIds = ids;
            syncs++;
            // Collects each new flag's value under its key to form the DEFAULT-qualified
            // variables.
            Map<String, Object> values = new HashMap<>();
            for (NamedFlag flag : flags.values()) {
                values.put(flag.getKey(), flag.getValue());
            }
            // The old DEFAULT entries are dropped first, so a flag missing from this response
            // disappears: DEFAULT {a:1, b:2} with new flags {a:3} becomes {a:3}. Entries under
            // other qualifiers stay.
            variables.removeQualified(KeyQualifier.DEFAULT);
            variables.merge(KeyQualifier.DEFAULT, values);
        }
        // The steps below run after the lock is released, so the upload and the callbacks don't
        // run while it is held.
        storage.update(parser.settings);
        uploader.sendUpdates(ids, new ArrayList<>(walked.values()));
        for (StateListener listener : new ArrayList<>(stateListeners)) {
            // Each state listener gets the captured old state and a new valid ConfigState, marked
            // as a NOTIFY transition; the state field itself is not changed by save.
            listener.onTransition(oldState, new ConfigState(true), StateChangeSource.NOTIFY);
        }
        notifyExperimentsProcessed();
        // The callback runs last, after every listener has been told.
        callback.run();
    }

    void addListener(Listener listener) {
        listeners.add(listener);
    }

    /** The state machine's listeners, told of each transition of the config state. */
    void addStateListener(StateListener listener) {
        stateListeners.add(listener);
    }

    /**
     * addAll returns true only if at least one variant was new, so repeating an activation sends
     * no notice; deactivate never notifies.
     */
    synchronized void activate(List<Variant> variants) {
        if (activeVariants.addAll(variants)) {
            experimentNotifier.notifyListeners();
        }
    }

    synchronized void deactivate(List<Variant> variants) {
        activeVariants.removeAll(variants);
    }

    void flushEvents() {
        uploader.flush();
    }

    /**
     * Treated as a change: every listener is told.
     */
    void sendEvent(JsonTestRun run) {
        experimentNotifier.notifyListeners();
    }

    /** Records an internal event with its properties. */
    void recordEvent(String name, Map<String, Object> properties) {
        uploader.sendCustomEvent(name, properties);
    }

    Map<String, Object> getVariablesFor(KeyFilter filter) {
        return variables.filter(filter);
    }

    Map<String, Object> getAttributes() {
        return attributes.getView();
    }

    PropertyProvider getUserInfoProvider() {
        return this;
    }

    SdkSettings getSettings() {
        return storage.current();
    }

    Map<String, Object> getFeatureFlags() {
        return variables.getView();
    }

    Map<String, Object> getCustomAttributes() {
        return attributes.getUnqualified(AttributeScope.DEFAULT.qualifier);
    }

    TagInfo getTagSets() {
        return tagInfo;
    }

    @Override
    public Map<String, Object> getAll() {
        return attributes.getView();
    }

    /**
     * Every lookup goes through getAll, so it sees the attribute view at call time.
     */
    @Override
    public Object get(String key) {
        return getAll().get(key);
    }

    @Override
    public boolean containsKey(String key) {
        return getAll().containsKey(key);
    }

    /**
     * True only when the attribute is exactly Boolean.TRUE; a missing key, null, the string "true"
     * or any other value gives false.
     */
    @Override
    public boolean hasFlag(String key) {
        return Boolean.TRUE.equals(get(key));
    }
}
