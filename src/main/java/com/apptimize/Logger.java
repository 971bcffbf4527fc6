/*
 * Static helpers that pass every call straight to android.util.Log. Many names are aliases,
 * grouped by the Log level they write at: verbose, debug, info, warn, error, and wtf for the
 * critical group. The tag and message are passed on unchanged, and the overloads with a Throwable
 * pass it along so that its stack trace is logged. Choosing one alias over another in a group
 * changes nothing about the output.
 */
package com.apptimize;

import android.util.Log;

/**
 * The SDK's logging facade over android.util.Log; its synonyms map to a few levels.
 */
class Logger {
    static boolean flowFlag;

    /**
     * Verbose group: all four methods write with Log.v.
     */
    static void verbose(String tag, String msg) { Log.v(tag, msg); }
    static void trace(String tag, String msg) { Log.v(tag, msg); }
    static void payload(String tag, String msg) { Log.v(tag, msg); }
    static void logVerbose(String tag, String msg) { Log.v(tag, msg); }

    /**
     * Debug group, written with Log.d. Note that network and log are debug-level, not info-level.
     */
    static void debug(String tag, String msg) { Log.d(tag, msg); }
    static void debug(String tag, String msg, Throwable t) { Log.d(tag, msg, t); }
    static void network(String tag, String msg) { Log.d(tag, msg); }
    static void log(String tag, String msg) { Log.d(tag, msg); }
    static void logDebug(String tag, String msg) { Log.d(tag, msg); }

    /**
     * Info group, written with Log.i, including notice and note.
     */
    static void info(String tag, String msg) { Log.i(tag, msg); }
    static void info(String tag, String msg, Throwable t) { Log.i(tag, msg, t); }
    static void notice(String tag, String msg) { Log.i(tag, msg); }
    static void note(String tag, String msg) { Log.i(tag, msg); }
    static void logInfo(String tag, String msg) { Log.i(tag, msg); }
    static void logNotice(String tag, String msg) { Log.i(tag, msg); }

    /**
     * Warn group, written with Log.w. warnWithThrowable and the three-argument warn do the same
     * thing.
     */
    static void warn(String tag, String msg) { Log.w(tag, msg); }
    static void warn(String tag, String msg, Throwable t) { Log.w(tag, msg, t); }
    static void warning(String tag, String msg) { Log.w(tag, msg); }
    static void logWarning(String tag, String msg) { Log.w(tag, msg); }
    static void warnWithThrowable(String tag, String msg, Throwable t) { Log.w(tag, msg, t); }

    /**
     * Error group, written with Log.e. errorWithTrace accepts only an Exception; the other
     * overloads accept any Throwable.
     */
    static void error(String tag, String msg) { Log.e(tag, msg); }
    static void error(String tag, String msg, Throwable t) { Log.e(tag, msg, t); }
    static void unexpected(String tag, String msg) { Log.e(tag, msg); }
    static void logError(String tag, String msg) { Log.e(tag, msg); }
    static void logError(String tag, String msg, Throwable t) { Log.e(tag, msg, t); }
    static void errorWithTrace(String tag, String msg, Exception e) { Log.e(tag, msg, e); }
    static void errorWithThrowable(String tag, String msg, Throwable t) { Log.e(tag, msg, t); }
    static void exception(String tag, String msg, Throwable t) { Log.e(tag, msg, t); }
    static void reportException(String tag, String msg, Throwable t) { Log.e(tag, msg, t); }

    /**
     * Critical group, written with Log.wtf, which reports a condition that should never happen
     * and, depending on system settings, may do more than write a line.
     */
    static void critical(String tag, String msg) { Log.wtf(tag, msg); }
    static void critical(String tag, String msg, Throwable t) { Log.wtf(tag, msg, t); }
    static void severe(String tag, String msg) { Log.wtf(tag, msg); }
    static void logCritical(String tag, String msg) { Log.wtf(tag, msg); }
}
