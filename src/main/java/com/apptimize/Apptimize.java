/*
 * Builds and owns the SDK's static state. setup wires storage, uploader, session, experiment
 * engine, event sender, view manager, lifecycle trackers and service client into one
 * ApptimizeManager. It then either finishes the start at once through c() or leaves a GuardedTask
 * to finish it later. c() completes a start at most once per setup. disable() ends the start,
 * gives back the service slot if the start had completed, and clears instance so that a later
 * setup builds everything anew. All three methods are synchronized on the class.
 */
package com.apptimize;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Collections;
import java.util.Properties;
import java.util.concurrent.CountDownLatch;

/**
 * Public entry point of the SDK: the running manager, the log interceptor and the listener types.
 */
public class Apptimize {
    static final String TAG = Apptimize.class.getSimpleName();
    public static LogInterceptor logInterceptor;
    /**
     * Null before setup and after disable; setup returns early while it is set.
     */
    static ApptimizeManager instance;
    static ViewManager viewManager;
    static ServiceClient serviceClient;
    static int controlFlag;
    static int singlePassMode;
    /**
     * True once c() has finished a start; disable resets it.
     */
    static boolean started;

    /**
     * Starts the SDK with the app key, the options (the server address among them) and the start-up properties.
     * The start completes at once unless the state cache holds it back until it is enabled (see {@link #c()}).
     */
    public static synchronized void setup(Context context, String appKey, ApptimizeOptions options, Properties properties) throws MalformedURLException {
        // A second call, even with different options, is ignored until disable clears instance.
        if (instance != null) {
            return;
        }
        // The properties are checked first, so if this call throws, nothing below it has run.
        ApptimizeManager.validateProperties(properties);
        Context app = context.getApplicationContext();
        UserIdProvider.initialize(app);
        SessionController config = new CoreProvider().getValue();
        StorageFactory primary = new DatabaseProvider(app, DatabaseType.PRIMARY, ThreadPools.threadPool);
        StorageFactory secondary = new DatabaseProvider(app, DatabaseType.SECONDARY, ThreadPools.threadPool);
        StateCache stateCache = new StateCache(app, config, false, true);
        // The attribute filter reads the static instance each time it is called, not when it is
        // built, so it relies on the instance assigned further down. A malformed server address
        // throws while building the URL here, before instance is set, which leaves setup callable
        // again.
        EventUploader uploader = new EventUploader(primary, filter -> instance.getStore().attributes.filter(filter),
                new UploaderSettings(new URL(options.getServerUrl())), config,
                EventBuffer.start(primary, config, ThreadPools.scheduledExecutor), new SerialExecutor(ThreadPools.threadPool));
        SettingsManager network = new SettingsManager(options.getServerUrl());
        ExperimentManager engine = new ExperimentManager(uploader, network, uploader, AppInfoHelper.loadStoredString(app, config));
        String key = SessionManager.findKey(properties);
        // When the properties hold a key, the background start uses only that key and the joined
        // keys; without one it uses the default configuration's event names and hash.
        SessionManager.startInBackground(network, key != null ? Collections.singletonList(key) : SdkSettings.defaultConfig.getEventNames(),
                key != null ? SessionManager.joinKeys(properties) : SdkSettings.defaultConfig.getHash(), config.getState());
        SessionManager session = SessionManager.getInstance(network, engine, properties, new CountDownLatch(1), stateCache,
                engine, engine.storage, config, false, true);
        EventSender sender = new EventSender(appKey, UserIdProvider.userId, ApptimizeManager.getEnvironment(properties),
                options.getDashboardUrl(), new HttpTransport(), engine, session, config, false);
        instance = new ApptimizeManager(engine, sender, config, app, appKey, primary, secondary, options, properties, true);
        config.getEventTracker().setSink(engine);
        engine.addStateListener(new ControllerCallbacks(engine));
        Analytics.init(config, app);
        new StackTraceWatchdog(config, engine);
        engine.settingsStore = new SettingsStore(config.getProvider().get(SettingsStore.class.getName()), primary, config);
        engine.settingsStore.register(SettingsStore.objectParser, new KeysSetting("attributes", engine.attributes));
        engine.settingsStore.loadAll();
        EventCollector lifecycle = new EventCollector(new MethodHooks());
        sender.attach(lifecycle);
        viewManager = new ViewManager(app.getClassLoader(), lifecycle, sender, config, engine, new MainThreadExecutor(),
                new ScreenContext(app), false);
        Activity current = context instanceof Activity ? (Activity) context : null;
        // The collector itself is registered with the application, while the replay of the current
        // activity reaches it through a separate ActivityCallbacks wrapper.
        new ActivityTracker((Application) app, lifecycle, new ActivityCallbacks(lifecycle), current);
        // the activity count hears each state of an activity once, whether the framework or the replay tells it
        ActivityCallbacks counting = new ActivityCallbacks(new ActivityLifecycleListener(engine));
        new ActivityTracker((Application) app, counting, counting, current);
        serviceClient = new ServiceClient(config.getProvider(), app, config.getEventTracker());
        if (stateCache.isEnabled()) {
            c();
        } else {
            // held back: each return of the app to the front refreshes the session and starts the SDK once enabled
            engine.addActivityListener(new GuardedTask(stateCache, session));
        }
    }

    public static ApptimizeManager getInstance() {
        return instance;
    }

    /** The visual editor's view manager of the running SDK. */
    public static ViewManager getViewManager() {
        return viewManager;
    }

    /** Finishes a start that waited until the state cache was enabled. */
    static synchronized void c() {
        // Acts only when a manager exists and no start has been completed, so repeated calls from
        // onEnabled or setup do nothing.
        if (instance != null && !started) {
            started = true;
            // The manager is initialized first, then the uploader starts and sends its
            // initialization, and only then is the service asked for the slot.
            instance.initialize();
            instance.getStore().uploader.start();
            instance.getStore().uploader.sendInitialization();
            // asks the service for the slot: its answer tells the provider whether this process does the SDK's work
            serviceClient.setCallback(instance.getConfig());
            serviceClient.resume();
        }
    }

    static void onEnabled() {
        c();
    }

    /** Stops the SDK in this process; it stays off until it is started again. */
    public static synchronized void disable() {
        if (instance != null) {
            instance.getStore().shutdown = true;
            SessionManager.end();
            if (started) {
                // gives back the slot that the completed start asked for
                serviceClient.start();
            }
        }
        // Cleared even when instance was already null, so disable can be called at any time.
        instance = null;
        started = false;
        UserIdProvider.userId = null;
    }

    static void warn(String msg) {
        Logger.warn(TAG, msg);
    }

    /** Sees each log line first; true swallows it. */
    public interface LogInterceptor {
        boolean intercept(ApptimizeOptions.LogLevel level, String tag, String msg);
    }

    public interface OnExperimentRunListener {
        void onExperimentRun(ApptimizeTestInfo info);
    }

    public interface OnTestRunListener {
        void onTestRun(ApptimizeTestInfo info);
    }

    public interface OnTestEnrollmentChangedListener {
        void onEnrolledInTest(ApptimizeTestInfo info);
    }

    public interface OnExperimentsProcessedListener {
        void onExperimentsProcessed();
    }

    public enum UnenrollmentReason {
    }
}
