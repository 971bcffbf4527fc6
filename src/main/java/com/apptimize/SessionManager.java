/*
 * Keeps one process-wide session object that schedules config refreshes, requests variants over
 * the network and signals readiness through a shared CountDownLatch. A background start and any
 * response that arrives before the object exists are parked in static fields. getInstance then
 * builds the object, applies a parked response, and starts the IntervalScheduler only when no
 * background start is pending. getExpiry chooses the refresh interval and pushes it into the
 * scheduler, and activity events rerun it. Static state is guarded by the class lock, and
 * hasMatchingVariant takes the config lock before the storage lock.
 */
package com.apptimize;

import android.app.Activity;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

public class SessionManager implements ActivityEventListener, Counter
{
    static final String TAG = SessionManager.class.getSimpleName();
    /**
     * Filled once by the static initializer. Every use picks an entry by fixed index, so the 33
     * entries must keep their order.
     */
    private static final String[] STRINGS;
    private SessionTracker sessionTracker;
    private TrialTimer trialTimer;

    /**
     * Set by startInBackground and read by shutdown to report how long a still-pending background
     * start has run.
     */
    private static SessionState sessionState;
    private static long sessionStartTime;

    /**
     * Built with the config state version as the last sync time, so the first plain start waits
     * out the rest of the interval.
     */
    final IntervalScheduler refreshScheduler;
    final ConfigManager config;
    private final StateStorage storage;
    private final SettingsManager networkClient;
    final StateCache stateCache;
    /**
     * Shared with the caller, and a count of zero means ready.
     */
    private final CountDownLatch readyLatch;
    private final TaskHandler condition;
    SessionController componentFactory;
    private final SessionStore timeSource;
    /**
     * Sync interval taken from properties. When non-null it takes precedence over the stored
     * intervals in getExpiry.
     */
    private final Long fixedTime;
    /**
     * When non-null, hasMatchingVariant requests with this key alone instead of reading key lists
     * from storage.
     */
    final private String forcedKey;
    final private String deviceKey;
    private final boolean cachedOnly;

    /**
     * These static fields carry a background start's progress and an early response until
     * getInstance can use them. shutdown clears the last four.
     */
    private static boolean initializing;
    private static boolean pending;
    private static JSONObject pendingResponse;
    private static HttpURLConnection pendingConnection;
    private static String pendingSource;

    private static SessionManager instance;

    public static synchronized boolean isInitializing()
    {
        return initializing;
    }

    /**
     * Falls back to Config.defaultKey when the properties name no platform, so the result is null
     * only if that default is null too.
     */
    public static String findKey(Properties properties)
    {
        String key = ApptimizeManager.getPlatform(properties);
        if (key == null) {
            key = Config.defaultKey;
        }
        return key;
    }

    /**
     * Hashes a one-element list holding the key alongside three empty lists. Returns null exactly
     * when findKey does.
     */
    public static String joinKeys(Properties properties)
    {
        final String forcedKey = findKey(properties);
        if (forcedKey != null) {
            final List<String> keys = new ArrayList<String>();
            keys.add(forcedKey);
            return EncodingUtils.hashSortedStrings(keys, new ArrayList<String>(), new ArrayList<String>(), new ArrayList<String>());
        }
        return null;
    }

    /**
     * Logs the elapsed time of a still-pending background start and asks the current object to
     * refresh. It then clears the parked state, so a later getInstance neither applies an old
     * response nor skips its own refresh.
     */
    static synchronized void shutdown(final boolean b) {
        Logger.info(SessionManager.TAG, STRINGS[20]);
        if (SessionManager.pending && SessionManager.sessionState != null) {
            TraceHook.report(STRINGS[21] + SessionManager.sessionState.elapsedSince(SessionManager.sessionStartTime) + STRINGS[22]);
        }
        if (currentInstance() != null) {
            currentInstance().refresh(false);
        }
        SessionManager.pending = false;
        SessionManager.pendingResponse = null;
        SessionManager.pendingConnection = null;
        SessionManager.pendingSource = null;
    }

    /**
     * Does nothing once an object exists. Setting initializing and pending before the thread
     * starts makes getInstance hold back the refresh and the immediate send while pending stays
     * set.
     */
    public static synchronized void startInBackground(final SettingsManager networkClient, final List<String> keys, final String compositeKey, final SessionState sessionState)
    {
        if (currentInstance() != null) {
            return;
        }
        SessionManager.initializing = true;
        SessionManager.pending = true;
        SessionManager.sessionState = sessionState;
        SessionManager.sessionStartTime = sessionState.now();
        new Thread(new SessionStartTask(keys, networkClient, compositeKey)).start();
    }

    /**
     * All fields are assigned before the binders receive this, and the timer is triggered only
     * after the scheduler exists.
     */
    private SessionManager(final SettingsManager network, final ConfigManager config, final Properties properties, final CountDownLatch readyLatch, final StateCache stateCache, final TaskHandler condition, final StateStorage storage, final SessionController componentFactory, final boolean cachedOnly) {
        this.networkClient = network;
        this.config = config;
        this.timeSource = componentFactory.getStore();
        this.readyLatch = readyLatch;
        this.stateCache = stateCache;
        this.condition = condition;
        this.storage = storage;
        this.componentFactory = componentFactory;
        this.cachedOnly = cachedOnly;
        this.fixedTime = ApptimizeManager.getSyncInterval(properties);
        this.forcedKey = findKey(properties);
        this.deviceKey = joinKeys(properties);
        try {
            // If any lookup throws, the catch rebuilds both binders, so a failure in the second
            // bind also discards the first one's binding.
            this.sessionTracker = new SessionTrackerBinder(this).bind(STRINGS[13], SessionManager.class.getDeclaredMethod("")).build(componentFactory.getProvider());
            this.trialTimer = new TimerBinder(this).bind(STRINGS[12], SessionManager.class.getDeclaredMethod("")).bind(STRINGS[15], SessionManager.class.getDeclaredMethod("")).build(componentFactory.getProvider());
        }
        catch (NoSuchMethodException ex) {
            Logger.error(SessionManager.TAG, STRINGS[11], ex);
            // a method that could not be found stays unbound
            this.sessionTracker = new SessionTrackerBinder(this).build(componentFactory.getProvider());
            this.trialTimer = new TimerBinder(this).build(componentFactory.getProvider());
        }
        this.refreshScheduler = timeSource.createScheduler(new EnvironmentCheckTask(this, componentFactory), config.getStateVersion());
        this.trialTimer.trigger(STRINGS[14]);
    }

    @Override
    public long getRemaining()
    {
        return this.readyLatch.getCount();
    }

    @Override
    public void onBackground() {
    }

    @Override
    public void onForeground() {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onActivityEvent(final Activity activity) {
        // The return value is dropped. The call matters because it resets the scheduler interval
        // for the current condition.
        this.getExpiry();
    }

    @Override
    public void onEvent() {
        this.getExpiry();
    }

    /**
     * Counting down at zero leaves the latch at zero, so repeated calls only record the remaining
     * count again.
     */
    final void reportReady() {
        this.readyLatch.countDown();
        this.sessionTracker.record(STRINGS[19], this.getRemaining(), new Object[0]);
    }

    /**
     * Prepares the provider first. If the latch has already reached zero, readiness is reported so
     * that the tracker records it.
     */
    void setup() {
        this.componentFactory.getProvider().prepare();
        if (this.readyLatch.getCount() <= 0L) {
            this.reportReady();
        }
    }

    /**
     * Returns an existing object unchanged and ignores every argument in that case. Otherwise
     * registration and the listener come before getExpiry, which also gives the scheduler its
     * interval before refresh can start it.
     */
    public static synchronized SessionManager getInstance(final SettingsManager networkClient, final ConfigManager configManager, final Properties properties, final CountDownLatch countDownLatch, final StateCache apptimizeStateCache, final TaskHandler taskHandler, final StateStorage stateStorage, final SessionController componentFactory, final boolean cachedOnly, final boolean send) {
        if (currentInstance() != null) {
            return currentInstance();
        }
        final SessionManager manager = new SessionManager(networkClient, configManager, properties, countDownLatch, apptimizeStateCache, taskHandler, stateStorage, componentFactory, cachedOnly);
        stateStorage.register(manager);
        manager.attachCallback(taskHandler);
        final long expiry = manager.getExpiry();
        final Long stateVersion = configManager.getStateVersion();
        // While initializing is set, the immediate send is held back even when send is true.
        final boolean sendNow = send && !isInitializing();
        // A recent enough sync lets the app start without waiting for the download
        if (!sendNow && stateVersion != null && componentFactory.getStore().currentTime() < stateVersion + expiry) {
            countDownLatch.countDown();
        }
        // A response parked before this object existed is handled before the object is published,
        // and that also counts the latch down.
        if (SessionManager.pendingResponse != null) {
            manager.applyPendingResponse();
        }
        SessionManager.instance = manager;
        // While a background start is pending, neither the refresh nor the send starts here.
        if (!SessionManager.pending) {
            SessionManager.instance.refresh(false);
            if (sendNow) {
                SessionManager.instance.sendIfReady();
            }
        }
        return SessionManager.instance;
    }

    /** Stops the session's refreshes; a later start makes a new session. */
    static synchronized void end() {
        if (instance != null) {
            instance.flush();
            instance = null;
        }
    }

    public static synchronized SessionManager currentInstance()
    {
        return SessionManager.instance;
    }

    /**
     * Reads the parked response without clearing it. Only shutdown resets those fields.
     */
    private void applyPendingResponse()
    {
        TraceHook.mark(STRINGS[8]);
        Logger.notice(SessionManager.TAG, STRINGS[7]);
        this.handleResponse(SessionManager.pendingResponse, SessionManager.pendingConnection, SessionManager.pendingSource);
        this.reportReady();
    }

    /**
     * Parks the response for an object created later, or applies it at once when one already
     * exists.
     */
    static synchronized void setPendingResponse(final JSONObject pendingResponse, final HttpURLConnection pendingConnection, final String pendingSource)
    {
        TraceHook.mark(STRINGS[9]);
        Logger.notice(SessionManager.TAG, STRINGS[10]);
        SessionManager.pendingResponse = pendingResponse;
        SessionManager.pendingConnection = pendingConnection;
        SessionManager.pendingSource = pendingSource;
        if (currentInstance() != null) {
            currentInstance().applyPendingResponse();
        }
    }

    /**
     * IntervalScheduler.stop is permanent, so this object's scheduler never runs again after
     * flush.
     */
    public void flush() {
        this.refreshScheduler.stop();
    }

    /**
     * startDelayed and start both act only while the scheduler is idle. Once startDelayed has run,
     * the fall-through start taken when BuildFlags.branch is non-zero leaves the delayed schedule
     * in place.
     */
    public void refresh(final boolean delayed) {
        if (delayed) {
            this.refreshScheduler.startDelayed();
            if (BuildFlags.branch == 0) {
                return;
            }
        }
        this.refreshScheduler.start();
    }

    /**
     * If the provider is available, the scheduler runs the task now, or at its next start when
     * idle. Otherwise the timer is triggered, and it is also triggered after triggerNow when
     * BuildFlags.branch is non-zero.
     */
    public void sendIfReady() {
        if (this.componentFactory.getProvider().isAvailable()) {
            this.refreshScheduler.triggerNow();
            if (BuildFlags.branch == 0) {
                return;
            }
        }
        this.trialTimer.trigger(STRINGS[0]);
    }

    /**
     * Picks the candidate keys, then requests variants for each in order and returns true at the
     * first success. An empty list logs a warning and returns false.
     */
    final boolean hasMatchingVariant() {
        final int branch = BuildFlags.branch;
        Logger.trace(SessionManager.TAG, STRINGS[27]);
        List<String> list;
        String compositeKey;
        keysResolved: {
            // With branch 0, a forced key skips storage entirely and pairs with deviceKey as the
            // composite key.
            if (this.forcedKey != null) {
                list = new ArrayList<String>();
                list.add(this.forcedKey);
                compositeKey = this.deviceKey;
                if (branch == 0) {
                    break keysResolved;
                }
            }
            // Config is locked first, then storage. Any code that takes both must use the same
            // order to avoid deadlock.
            synchronized (this.config) {
                synchronized (this.storage) {
                    listResolved: {
                        // With branch 0, cachedOnly uses feature names. Otherwise, before ready,
                        // tag names are used when the condition holds or there is no state
                        // version, and excluded names in the remaining case. Once ready, event
                        // names are used.
                        if (this.cachedOnly) {
                            list = this.storage.current().getFeatureNames();
                            if (branch == 0) {
                                break listResolved;
                            }
                        }
                        if (this.readyLatch.getCount() > 0L) {
                            if (!this.isConditionMet() || this.config.getStateVersion() == null) {
                                list = this.storage.current().getTagNames();
                                if (branch == 0) {
                                    break listResolved;
                                }
                            }
                            list = this.storage.current().getExcludedNames();
                            if (branch != 0) {
                                list = this.storage.current().getEventNames();
                            }
                        }
                        else {
                            list = this.storage.current().getEventNames();
                        }
                    }
                    // The composite key is read under the same two locks as the list.
                    compositeKey = this.storage.current().getHash();
                }
            }
        }
        for (final String subjectKey : list) {
            if (this.fetchVariant(subjectKey, compositeKey)) {
                Logger.debug(SessionManager.TAG, STRINGS[30] + subjectKey + STRINGS[28]);
                return true;
            }
            Logger.debug(SessionManager.TAG, STRINGS[26] + subjectKey);
            // When branch is non-zero, only the first key is tried.
            if (branch != 0) {
                break;
            }
        }
        Logger.warn(SessionManager.TAG, STRINGS[29] + list);
        return false;
    }

    /**
     * Only a state version more than 72 hours old counts as stale: with version 0, current time
     * 259200001 clears the cache, while exactly 259200000 does not. Default settings are left
     * alone, and a stale cache is cleared before an immediate refresh is triggered.
     */
    void refreshStaleConfig() {
        final Long stateVersion = this.config.getStateVersion();
        // 259200000 ms = 72 hours
        if (stateVersion == null || stateVersion + 259200000L >= this.timeSource.currentTime()) {
            return;
        }
        final SdkSettings settings = this.storage.current();
        if (settings.isDefault()) {
            return;
        }
        Logger.warn(SessionManager.TAG, STRINGS[3] + 72L + STRINGS[4]);
        Logger.warn(SessionManager.TAG, STRINGS[6] + settings);
        Logger.warn(SessionManager.TAG, STRINGS[5]);
        this.storage.clearCache();
        Logger.warn(SessionManager.TAG, STRINGS[2] + this.storage.current());
        Logger.warn(SessionManager.TAG, STRINGS[1]);
        this.refreshScheduler.triggerNow();
    }

    /**
     * The stored tag value is sent only when its id equals MapUtils.currentId(). The result is
     * read as soon as requestVariants returns, so it is true only if UploadCallback set the flag
     * before that return.
     */
    private boolean fetchVariant(final String key, final String compositeKey) {
        Logger.debug(SessionManager.TAG, STRINGS[24]);
        String tagValue = null;
        final TagInfo currentState = this.config.getTagInfo();
        if (currentState != null && currentState.getId() != null && MapUtils.currentId().equals(currentState.getId())) {
            tagValue = currentState.getValue();
        }
        final AtomicBoolean success = new AtomicBoolean(false);
        this.networkClient.requestVariants(key, tagValue, new UploadCallback(this, success, compositeKey));
        return success.get();
    }

    final void postUpdate() {
        // Readiness work is queued through TaskScheduler instead of running here.
        TaskScheduler.enqueue(new ReadyTask(this));
    }

    /**
     * The JSON must be non-null because its toString is logged. Parsing is queued as a
     * ResponseTask, so this returns before the response is applied.
     */
    final void handleResponse(final JSONObject jsonObject, final HttpURLConnection httpURLConnection, final String compositeKey) {
        Logger.network(SessionManager.TAG, STRINGS[32]);
        Analytics.writeEntry("", jsonObject);
        Logger.payload(SessionManager.TAG, STRINGS[31] + jsonObject.toString());
        TaskScheduler.enqueue(new ResponseTask(this, jsonObject, httpURLConnection, compositeKey));
    }

    /**
     * Works under the storage lock. With branch 0, a configured fixedTime wins. Otherwise
     * isConditionMet selects the stored foreground interval, and the background interval when it
     * fails. The chosen value also reschedules a running scheduler. Example: no fixedTime and a
     * null handler give the foreground interval.
     */
    public long getExpiry()
    {
        final int branch = BuildFlags.branch;
        long expiry;
        synchronized (this.storage) {
            long n;
            resolved: {
                if (this.fixedTime != null) {
                    n = this.fixedTime;
                    if (branch == 0) {
                        break resolved;
                    }
                }
                if (this.isConditionMet()) {
                    n = this.storage.current().getForegroundIntervalMs();
                    if (branch != 0) {
                        n = this.storage.current().getBackgroundIntervalMs();
                    }
                }
                else {
                    n = this.storage.current().getBackgroundIntervalMs();
                }
            }
            this.refreshScheduler.setInterval(n);
            expiry = n;
        }
        return expiry;
    }

    /**
     * A null connection leaves code 0 with the first fallback text. If the connection throws,
     * whatever was read before the IOException is logged.
     */
    void logResponse(final HttpURLConnection httpURLConnection) {
        int responseCode = 0;
        String message;
        if (httpURLConnection == null) {
            message = STRINGS[17];
        }
        else {
            message = STRINGS[18];
        }
        String responseMessage = message;
        if (httpURLConnection != null) {
            try {
                responseCode = httpURLConnection.getResponseCode();
                responseMessage = httpURLConnection.getResponseMessage();
            }
            catch (IOException ex) {
                // the response details are only used for logging
            }
        }
        Logger.network(SessionManager.TAG, STRINGS[16] + responseCode + " " + responseMessage);
    }

    final void startSession() {
        Logger.debug(SessionManager.TAG, STRINGS[25]);
        this.config.saveSessionState();
    }

    final void endSession() {
        Logger.debug(SessionManager.TAG, STRINGS[23]);
    }

    /**
     * A null handler is skipped, and isConditionMet then treats the condition as met.
     */
    private void attachCallback(final TaskHandler task) {
        if (task != null) {
            task.addActivityListener(this);
        }
    }

    private boolean isConditionMet() {
        return this.condition == null || this.condition.isInBackground();
    }

    static {
        // Runs once at class load, so STRINGS is filled before any static method logs with it.
        final String[] encoded = {
            "", "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "", ""
        };
        // XOR-decodes the string table with a repeating five-value key
        final String[] decoded = new String[33];
        for (int index = 0; index < decoded.length; index++) {
            final char[] chars = encoded[index].toCharArray();
            for (int position = 0; position < chars.length; position++) {
                final int key;
                // position % 5 picks the key value, so positions 0, 5 and 10 share one value, and
                // 1, 6 and 11 the next.
                switch (position % 5) {
                    case 0: {
                        key = 25;
                        break;
                    }
                    case 1: {
                        key = 19;
                        break;
                    }
                    case 2: {
                        key = 86;
                        break;
                    }
                    case 3: {
                        key = 93;
                        break;
                    }
                    default: {
                        key = 33;
                        break;
                    }
                }
                chars[position] = (char) (chars[position] ^ key);
            }
            // Interning lets equal decoded entries share one String instance.
            decoded[index] = new String(chars).intern();
        }
        STRINGS = decoded;
        // The static flags start cleared, with no instance.
        SessionManager.initializing = false;
        SessionManager.pending = false;
        SessionManager.instance = null;
    }
}
