package com.apptimize;

/**
 * Public entry point of the SDK: the running manager, the log interceptor and the listener types.
 */
public class Apptimize {
    static final String TAG = Apptimize.class.getSimpleName();
    public static LogInterceptor logInterceptor;
    static ApptimizeManager instance;
    static int controlFlag;
    static int singlePassMode;
    private static boolean started;

    public static ApptimizeManager getInstance() {
        return instance;
    }

    /** Finishes a start that waited until the state cache was enabled. */
    static synchronized void c() {
        if (instance != null && !started) {
            started = true;
            instance.initialize();
        }
    }

    static void onEnabled() {
        c();
    }

    /** Stops the SDK in this process; it stays off until it is started again. */
    public static synchronized void disable() {
        if (instance != null) {
            instance.getStore().shutdown = true;
        }
        instance = null;
        started = false;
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
