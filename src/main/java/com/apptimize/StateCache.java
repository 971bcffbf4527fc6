/*
 * Keeps SDK state for one process across launches, built almost entirely in the constructor. In a
 * service or multi-process service on KitKat or later, the constructor finds this process's name,
 * loads the cached and latest config snapshots through FileStorage, and reads and then deletes a
 * payload file in the cache directory. If it derives a payload, it records the current app key in
 * a stored set. It then reads two stored sets of app keys from PreferenceStore to set excluded and
 * flagged, and enabled starts equal to flagged. Later, updateVersions can switch it on from a
 * server response, log adds state markers to messages while enabled, and reportState sends the
 * cached config and payload to the event tracker.
 */
package com.apptimize;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.os.StrictMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StateCache
{
    /**
     * Text constants looked up by position throughout the class, so reordering entries changes
     * which text each call site gets.
     */
    private static final String[] STRINGS;

    static
    {
        String[] encoded = new String[] {
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "",
                "", ""
        };
        STRINGS = new String[encoded.length];
        // Decodes each entry into the same index, so STRINGS[n] always comes from encoded[n].
        for (int n = 0; n < encoded.length; n++)
        {
            STRINGS[n] = decode(encoded[n]);
        }
    }

    private static final String TAG = StateCache.class.getSimpleName();

    /**
     * True when the current app key appears in a stored set; it makes isDisabled return false
     * whatever enabled holds.
     */
    private final boolean excluded;
    /**
     * Holds the inService argument, not inMultiProcessService, and only chooses the default log
     * prefix.
     */
    private final boolean multiProcess;
    private final File cacheFile;
    private final Context appContext;
    /**
     * Stays empty unless the pid lookup finds this process; an empty name selects the file names
     * that carry no process suffix.
     */
    private String processName = "";

    /**
     * Package-visible; reportState clears it after reporting it once.
     */
    ConfigSnapshot cachedConfig = null;
    ConfigSnapshot latestConfig = null;

    /**
     * Null means there is nothing to report; a non-null value is added to every log line and sent
     * by reportState.
     */
    private String cachedPayload = null;
    private boolean enabled = false;
    private boolean flagged = false;

    // Strings are stored XOR-encoded with a repeating five-value key.
    private static String decode(String value)
    {
        // The key is picked by index mod 5, so the character at index 7 uses case 2. Applying the
        // same XOR twice gives the input back, and intern makes equal results share one instance.
        char[] chars = value.toCharArray();
        for (int n = 0; n < chars.length; n++)
        {
            int key;
            switch (n % 5)
            {
                case 0:
                    key = 9;
                    break;
                case 1:
                    key = 45;
                    break;
                case 2:
                    key = 42;
                    break;
                case 3:
                    key = 7;
                    break;
                default:
                    key = 111;
                    break;
            }
            chars[n] = (char) (chars[n] ^ key);
        }
        return new String(chars).intern();
    }

    public StateCache(Context context, SessionController appConfig, boolean inMultiProcessService, boolean inService)
    {
        // Keeps the application context rather than the caller's, so the stored Context is not
        // tied to a shorter-lived component.
        appContext = context.getApplicationContext();
        multiProcess = inService;

        if (inService || inMultiProcessService)
        {
            // Before KitKat, all file and preference work is skipped and the cache starts enabled.
            // Every final field is still assigned here because of the early return.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT)
            {
                cacheFile = null;
                excluded = false;

                cachedPayload = null;
                flagged = false;
                enabled = true;
                Apptimize.warn(STRINGS[35]);
                return;
            }

            if (inMultiProcessService)
            {
                try
                {
                    // Matches this pid against the running processes. Any exception, including a
                    // null list, leaves processName empty, so the default names are used.
                    int myPid = android.os.Process.myPid();

                    ActivityManager mgr = (ActivityManager) context.getSystemService(STRINGS[41]);
                    List<ActivityManager.RunningAppProcessInfo> appsList = mgr.getRunningAppProcesses();

                    for (ActivityManager.RunningAppProcessInfo entry : appsList)
                    {
                        if (entry.pid == myPid)
                        {
                            processName = entry.processName;
                            break;
                        }
                    }
                }
                catch (Exception ignore)
                {

                }
            }

            // processName must be resolved before this point, because the name helpers append it
            // to the file names.
            this.cachedConfig = FileStorage.loadConfig(context, appConfig, cachedConfigName());
            if (this.cachedConfig != null)
            {
                Logger.trace(TAG, STRINGS[31] + cachedConfig.getDate().getTime() + " " + cachedConfig.getDate() + STRINGS[34] + cachedConfig.getPayload());
            }

            this.latestConfig = FileStorage.loadLatestConfig(context, appConfig, latestConfigName());
            if (this.latestConfig != null)
            {
                Logger.trace(TAG, STRINGS[37] + latestConfig.getDate().getTime() + " " + latestConfig.getDate());
            }

            // Lifts the StrictMode disk-read check only for this block, and the finally restores
            // the old policy even if reading throws.
            StrictMode.ThreadPolicy old = StrictMode.allowThreadDiskReads();
            try
            {
                cacheFile = new File(context.getCacheDir(), cacheFileName());
                cachedPayload = readCacheFile();

            } finally
            {
                StrictMode.setThreadPolicy(old);
            }

            // A payload found in the file is recorded first and the file is then deleted, so a
            // later launch does not pick up the same payload again.
            if (cachedPayload != null)
            {
                storeCurrentVersion();
                cacheFile.delete();
            }

            // A non-empty cached payload whose first split part equals STRINGS[33] replaces
            // cachedPayload with a fixed marker and records the app key.
            if (cachedConfig != null && cachedConfig.getPayload() != null && cachedConfig.getPayload().length() > 0)
            {
                String parts[] = cachedConfig.getPayload().split("");
                if (parts.length > 0 && parts[0].equals(STRINGS[33]))
                {
                    cachedPayload = STRINGS[32];
                    storeCurrentVersion();
                }
            }

            // Applies only when no payload was found earlier. For example, with the latest date at
            // 1,000,000 ms, a cached date of 1,050,000 passes because it is below 1,060,000, while
            // 1,070,000 does not pass.
            if (cachedPayload == null && cachedConfig != null && latestConfig != null)
            {
                if (cachedConfig.getDate().getTime() < latestConfig.getDate().getTime() + 60000)
                {
                    cachedPayload = STRINGS[40];
                    storeCurrentVersion();
                }
            }

            final Set<String> versions = readStoredSet(STRINGS[36]);
            excluded = versions.contains(MapUtils.getAppKey());
            Logger.trace(TAG, STRINGS[39] + excluded + STRINGS[30] + versions);

            // enabled mirrors flagged, so a service whose key is not flagged starts disabled until
            // updateVersions or setEnabled turns it on.
            flagged = readStoredSet(STRINGS[38]).contains(MapUtils.getAppKey());
            enabled = flagged;

        } else
        {
            cacheFile = null;
            excluded = false;

            cachedPayload = null;
            flagged = false;
            enabled = true;
        }
    }

    /**
     * Needs a non-null cacheFile, which only the KitKat-or-later service path sets. Returns null
     * if the file is missing or reading fails; an empty file makes next() throw, which is caught
     * and also gives null.
     */
    public String readCacheFile()
    {
        if (!cacheFile.exists())
        {
            return null;
        }

        Scanner in = null;
        String payload = null;

        try
        {
            in = new Scanner(cacheFile, STRINGS[1]);
            payload = in.useDelimiter(STRINGS[2]).next();
        } catch (Exception e)
        {
            Logger.trace(TAG, STRINGS[0] + e);
        } finally
        {
            if (in != null)
            {
                in.close();
            }
        }

        return payload;
    }


    /**
     * Adding to a set makes a repeated call leave the set unchanged, and the result is saved as a
     * JSON array string.
     */
    private void storeCurrentVersion()
    {
        String currentApp = MapUtils.getAppKey();
        Logger.note(TAG, STRINGS[22] + cachedPayload);

        final Set<String> versions = readStoredSet(STRINGS[24]);
        versions.add(currentApp);
        writeStored(STRINGS[23], new JSONArray(versions).toString());
    }

    /**
     * Missing keys in the response give empty sets, so an empty array is written. The finally
     * block still runs the enable check if the write throws. Apptimize.onEnabled runs outside the
     * lock and only on a change from disabled to enabled.
     */
    public void updateVersions(JSONObject response)
    {
        final Set<String> triggerVersions = readJsonSet(response, STRINGS[13]);
        try
        {
            final Set<String> updatedVersions = readJsonSet(response, STRINGS[12]);
            writeStored(STRINGS[11], new JSONArray(updatedVersions).toString());
        } finally
        {
            if (triggerVersions.contains(MapUtils.getAppKey()))
            {
                boolean newly_enabled = false;
                synchronized (this)
                {
                    if (!enabled)
                    {
                        newly_enabled = true;
                    }
                    enabled = true;
                    flagged = true;
                }
                if (newly_enabled)
                {
                    Apptimize.onEnabled();
                }
            }
        }
    }

    /**
     * Adding processName and the app key keeps processes and apps from sharing one cache file.
     */
    private String cacheFileName()
    {
        if (processName.equals(""))
        {
            return STRINGS[29] + MapUtils.getAppKey();
        } else
        {
            return STRINGS[28] + processName + "" + MapUtils.getAppKey();
        }
    }

    private String cachedConfigName()
    {
        if (processName.equals(""))
        {
            return STRINGS[26];
        } else
        {
            return STRINGS[25] + processName;
        }
    }

    private String staticFileName()
    {
        return STRINGS[16];
    }

    private String latestConfigName()
    {
        if (processName.equals(""))
        {
            return STRINGS[10];
        } else
        {
            return STRINGS[9] + processName;
        }
    }

    /**
     * Synchronized with setEnabled and updateVersions, so readers see the latest value set by
     * another thread.
     */
    public synchronized boolean isEnabled()
    {
        return enabled;
    }

    public String getCachedConfigPath(Context context)
    {
        return FileStorage.getFile(context, cachedConfigName()).getAbsolutePath();
    }

    public String getFilePath(Context context)
    {
        File f = null;
        // Config.useAltDirectory sends the static file to external storage instead of
        // FileStorage's directory.
        if (Config.useAltDirectory)
        {
            f = new File(AppInfoHelper.getExternalFile(), staticFileName());
        } else
        {
            f = FileStorage.getFile(context, staticFileName());
        }
        return f.getAbsolutePath();
    }

    public synchronized void setEnabled(boolean enable)
    {
        enabled = enable;
    }

    /**
     * Returns false and drops the message while disabled. A flagged state replaces the process
     * prefix, and any level not listed reaches the default branch, where nothing is logged but
     * true is still returned.
     */
    public boolean log(ApptimizeOptions.LogLevel level, final String logTag, final String msg)
    {
        if (!isEnabled())
        {
            return false;
        }

        String prefix = multiProcess ? STRINGS[6] : STRINGS[5];
        if (flagged)
        {
            prefix = STRINGS[7] + MapUtils.getAppKey() + STRINGS[8];
        }

        String wipePayload = "";
        if (cachedPayload != null)
        {
            wipePayload = STRINGS[3] + cachedPayload + "";
        }

        String logMsg = prefix + wipePayload + STRINGS[4] + msg;

        switch (level)
        {
            case ERROR_SERVER_UNREACHABLE:
                Logger.critical(logTag, logMsg);
                break;
            case ERROR:
                Logger.error(logTag, logMsg);
                break;
            case WARNING:
                Logger.warning(logTag, logMsg);
                break;
            case INFO:
                Logger.info(logTag, logMsg);
                break;
            case DEBUG:
                Logger.debug(logTag, logMsg);
                break;
            default:
                break;
        }

        return true;
    }

    /**
     * Returns false on any IOException, including an unknown charset name. A return in the finally
     * block overrides the earlier true, so a failed close reports false even after a successful
     * write.
     */
    public synchronized boolean writeCacheFile(String encryptedData)
    {
        StrictMode.ThreadPolicy old = StrictMode.allowThreadDiskWrites();
        try
        {
            FileOutputStream fos = null;
            try
            {
                fos = new FileOutputStream(cacheFile);
                byte[] bytes = encryptedData.getBytes(STRINGS[15]);
                fos.write(bytes, 0, bytes.length);
                fos.flush();
                return true;

            } catch (IOException e)
            {
                return false;

            } finally
            {
                if (fos != null)
                {
                    try
                    {
                        fos.close();

                    } catch (IOException e)
                    {
                        return false;
                    }
                }
            }

        } finally
        {
            StrictMode.setThreadPolicy(old);
        }
    }

    public synchronized void deleteCacheFile()
    {
        // The StrictMode check is lifted only around the delete, and the finally restores the old
        // policy.
        StrictMode.ThreadPolicy old = StrictMode.allowThreadDiskWrites();
        try
        {
            cacheFile.delete();

        } finally
        {
            StrictMode.setThreadPolicy(old);
        }
    }

    /**
     * Disabled means neither excluded nor enabled, so excluded always wins.
     */
    public synchronized boolean isDisabled()
    {
        return !excluded && !enabled;
    }

    /**
     * A missing key gives an empty set. Malformed JSON is logged, and the method returns whatever
     * entries were added before the parse error.
     */
    private synchronized Set<String> readStoredSet(String key)
    {
        Set<String> versions = new HashSet<String>();
        String rawData = PreferenceStore.getInstance().getString(appContext, key, null);
        if (rawData != null)
        {
            try
            {
                JSONArray array = new JSONArray(rawData);
                for (int i = 0; i != array.length(); ++i)
                {
                    versions.add(array.getString(i));
                }
            } catch (JSONException e)
            {
                Logger.exception(TAG, STRINGS[27], e);
            }
        }
        return versions;
    }

    private synchronized void writeStored(String key, String json)
    {
        PreferenceStore.getInstance().putString(appContext, key, json);
    }

    /**
     * Unlike readStoredSet, a bad entry is skipped on its own and the rest of the array is still
     * read.
     */
    private static Set<String> readJsonSet(final JSONObject response, String key)
    {
        Set<String> versions = new HashSet<String>();
        JSONArray array = response.optJSONArray(key);
        if (array != null)
        {
            for (int i = 0; i != array.length(); ++i)
            {
                try
                {
                    versions.add(array.getString(i));
                } catch (JSONException e)
                {
                    Logger.exception(TAG, STRINGS[14], e);
                }
            }
        }
        return versions;
    }

    /**
     * The cached config is reported once and then cleared. The payload branch takes priority over
     * excluded, so one call sends at most one STATE_CHANGE, and because the payload is not
     * cleared, later calls send it again.
     */
    public void reportState(SessionController appConfig)
    {
        if (cachedConfig != null)
        {
            Map<String, String> properties = new HashMap<String, String>();
            if (cachedConfig.getPayload() != null && cachedConfig.getPayload().length() > 0)
            {
                properties.put(STRINGS[17], cachedConfig.getPayload());
            }
            appConfig.getEventTracker().trackWithProperties(EventType.CACHED_CONFIG, properties);
            cachedConfig = null;
        }

        if (cachedPayload != null && cachedPayload.length() != 0)
        {
            Map<String, String> properties = new HashMap<String, String>();
            properties.put(STRINGS[18], cachedPayload);
            appConfig.getEventTracker().trackWithProperties(EventType.STATE_CHANGE, properties);
            return;
        } else if (excluded)
        {
            appConfig.getEventTracker().track(EventType.STATE_CHANGE);
            return;
        }

    }

    public static void processStoredFiles(Context context, SessionController appConfig)
    {
        // listFiles returns null if the directory cannot be listed, which the null check covers.
        File[] files = FileStorage.getDirectory(context).listFiles();
        if (files != null && files.length > 0)
        {
            for (File file : files)
            {
                // Loads each file whose name starts with one of three prefixes. The loaded
                // snapshots are not kept, so only the side effects of loadConfig remain.
                if (file.getName().startsWith(STRINGS[20]) || file.getName().startsWith(STRINGS[19]) || file.getName().startsWith(STRINGS[21]))
                {
                    FileStorage.loadConfig(context, appConfig, file.getName());
                }
            }
        }
    }
}
