/*
 * Appends JSON diagnostic entries to a file in the app's files directory, and does so only when
 * Config.debug is set, init has stored a context and enable has been called. Each public log
 * method builds a JSONObject from its arguments, most with the current thread's stack trace added,
 * and passes it to writeEntry. On first use writeEntry opens the file in append mode and reads the
 * session id from the SessionController's provider. It then writes the pretty-printed JSON one
 * line at a time, each line tagged with a prefix, the session id and a running counter. close
 * stops logging and releases the writer.
 */
package com.apptimize;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Analytics {
    private final static String TAG = Analytics.class.getSimpleName();
    /**
     * Filled by decode when the class loads. The log methods use these entries by fixed index, so
     * reordering the array changes every key and message they write.
     */
    private static final String[] strings = {
            decode(""), decode(""), decode(""), decode(""), decode(""),
            decode(""), decode(""), decode(""), decode(""), decode(""),
            decode(""), decode(""), decode(""), decode(""), decode(""),
            decode(""), decode(""), decode(""), decode(""), decode(""),
            decode(""), decode(""), decode("")
    };
    /**
     * init sets this and appContext only in debug builds. writeEntry does nothing while appContext
     * is null, and opening the file calls sdk, so sdk must be set before the first entry.
     */
    private static SessionController sdk = null;
    private static Context appContext = null;

    private static boolean enabled = false;

    // Decodes a string constant of this class.
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int mask;
            // The mask cycles through five values by position: index 0 uses 53, index 4 uses 93,
            // and index 5 wraps back to 53. XOR with the same mask restores a character, so the
            // transform is its own inverse.
            switch (i % 5) {
                case 0:
                    mask = 53;
                    break;
                case 1:
                    mask = 97;
                    break;
                case 2:
                    mask = 121;
                    break;
                case 3:
                    mask = 101;
                    break;
                default:
                    mask = 93;
                    break;
            }
            chars[i] = (char) (chars[i] ^ mask);
        }
        // intern returns the pooled canonical instance of the resulting text.
        return new String(chars).intern();
    }

    public static void init(SessionController sdk, Context context) {
        if (Config.debug) {
            Analytics.sdk = sdk;
            appContext = context;
        }
    }

    public static void enable() {
        enabled = true;
    }

    public static void close() {
        // The closing message is logged while enabled is still true, because every log method
        // checks enabled and would otherwise drop it.
        logMessage(strings[22]);
        enabled = false;

        if (writer != null) {
            try {
                writer.close();
            } catch (IOException e) {
                // Noop
            } finally {
                // The writer is cleared in finally even if close throws, so writeEntry reopens the
                // file after a later enable.
                writer = null;
            }
        }
    }

    public static void logField(String name, Object object) {
        if (Config.debug && enabled) {
            // A null object is logged as a constant string. Entries whose text contains either of
            // two constant substrings are dropped entirely.
            String objectString = object == null? strings[21] : object.toString();
            if (!objectString.contains(strings[20])
                    && !objectString.contains(strings[19])) {
                try {
                    writeEntry("", new JSONObject()
                            .put(name, objectString));
                } catch (JSONException e) {
                    // If building the entry fails, an empty object is written instead, so the call
                    // still produces a line.
                    writeEntry("",  new JSONObject());
                }
            }
        }
    }

    public static void logObject(String name, Object object) {
        if (Config.debug && enabled) {
            String objectString = object == null? strings[16] : object.toString();
            if (!objectString.contains(strings[18])) {
                try {
                    writeEntry("", new JSONObject()
                            .put(name, objectString)
                            .put(strings[17], Arrays.toString(Thread.currentThread().getStackTrace())));
                } catch (JSONException e) {
                    writeEntry("",  new JSONObject());
                }
            }
        }
    }

    public static void logMessage(String message) {
        if (Config.debug && enabled) {
            try {
                writeEntry("", new JSONObject()
                        .put(strings[14], message)
                        .put(strings[15], Arrays.toString(Thread.currentThread().getStackTrace())));
            } catch (JSONException e) {
                writeEntry("",  new JSONObject());
            }
        }
    }

    public static void logList(String methodName, List<ExperimentGroup> list) {
        if (Config.debug && enabled) {
            try {
                JSONArray json = new JSONArray();
                // list must be non-null, and each group contributes its own toJson form to the
                // array.
                for (ExperimentGroup g : list) {
                    json.put(g.toJson());
                }
                writeEntry("", new JSONObject()
                        .put(strings[1], methodName)
                        .put(strings[2], Arrays.toString(Thread.currentThread().getStackTrace()))
                        .put(strings[0], json));
            } catch (JSONException e) {
                writeEntry("", new JSONObject());
            }
        }
    }

    private static OutputStreamWriter writer = null;
    /**
     * entryCount counts every written line across all entries and is never reset, not even by
     * close.
     */
    private static int entryCount = 0;
    private static int sessionId = 0;
    /**
     * The method is synchronized so that lines from concurrent entries don't interleave and the
     * counter stays consistent. The nested logMessage call made while opening the file re-enters
     * this monitor on the same thread, which Java allows.
     */
    public static synchronized void writeEntry(String prefix, JSONObject json) {
        if (Config.debug && enabled && appContext != null) {
            if (writer == null) {
                try {
                    Logger.debug(TAG, strings[11] + appContext.getFilesDir().getAbsolutePath());
                    File file = new File(appContext.getFilesDir().getAbsolutePath(), strings[13]);
                    // Append mode keeps earlier content. strings[3] is passed as the charset name.
                    writer = new OutputStreamWriter(new FileOutputStream(file, true), strings[3]);

                    System.out.println(strings[8] + writer + strings[6] + file);
                    sessionId = sdk.getProvider().getSessionId();
                    // This re-enters writeEntry with writer already assigned, so the session
                    // message is written before the entry that triggered the open. A failure
                    // anywhere in this block is only logged.
                    logMessage(strings[7] + sessionId);

                } catch (Exception e) {
                    Logger.debug(TAG, strings[5], e);
                }
            }
            if (writer != null) {
                try {
                    String text = json.toString(4);
                    String lines[] = text.split(strings[9]);
                    for (int i = 0; i < lines.length; i++) {
                        String part = lines[i];
                        // Example: with an empty prefix, sessionId 7 and entryCount 12, the line
                        // starts "712", followed by strings[4] and the JSON line. The counter then
                        // becomes 13.
                        String log = "" + prefix + sessionId + "" + (entryCount++) + strings[4] + part;
                        if (writer != null) {
                            try {
                                // A write failure skips only that line. The remaining lines still
                                // consume counter values.
                                writer.write(log + "\n");
                            } catch (Exception e) {
                                // Noop
                            }
                        }
                    }
                    try {
                        writer.flush();
                    } catch (Exception e) {
                        // Noop
                    }
                } catch (JSONException e) {
                    Logger.debug(TAG, strings[10] + prefix + strings[12] + json, e);
                }
            }
        }
    }
}
