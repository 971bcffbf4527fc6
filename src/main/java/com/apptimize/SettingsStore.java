package com.apptimize;

import android.os.StrictMode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SettingsStore {
    private static final String[] messages = new String[]{decode("i\f5~@=\b\r=C&\u0017\u0019i\fX\u0013>H3K\u001fFXKVX]<L\u001fS"), decode("i\f5~@=\b\r=C&\u0017\u0019i\fX\u0013>H3K\u001fFX{DH\u0007?HX"), decode("i\f5~@=\b\r=C&\u0017\u0019i\fX\u0013>H3K\u001fFX{\u001a[\u0005*\bn*\u0011V\u0012/\u0006\u0015`")};
    private SessionController config;
    private List<SettingEntry<?>> entries = new ArrayList();
    private boolean disabled = false;
    private final Counter lock;
    private final String logTag = SettingsStore.class.getSimpleName();
    private final StorageFactory databaseHelper;
    private final ScheduledTrigger scheduler;
    public static JsonParser<JSONObject> objectParser = new JsonStringParser();
    public static JsonParser<JSONArray> arrayParser = new JsonArrayParser();
    public static JsonParser<Long> longParser = new LongParser();

    public SettingsStore(Counter lock, StorageFactory databaseHelper, SessionController config) {
        this.lock = lock;
        this.databaseHelper = databaseHelper;
        this.config = config;
        this.scheduler = config.getStore().createTrigger(new SaveTask(this));
    }

    public <T> void register(JsonParser<T> parser, Setting<T> setting) {
        SettingEntry entry = new SettingEntry<>(null);
        SettingEntry.setParser(entry, parser);
        SettingEntry.setSetting(entry, setting);
        this.entries.add(entry);
    }

    public void loadAll() {
        int flag = RuntimeFlags.flowFlag;
        if (!this.disabled) {
            Map hashMap = new HashMap();
            StrictMode.ThreadPolicy allowThreadDiskWrites = StrictMode.allowThreadDiskWrites();
            try {
                StorageTransaction reader = this.databaseHelper.open().beginRead();
                try {
                    for (SettingEntry entry : this.entries) {
                        String value = reader.getValue(SettingEntry.getSetting(entry).getKey());
                        hashMap.put(SettingEntry.getSetting(entry).getKey(), value);
                        if (flag != 0) {
                            break;
                        }
                    }
                    reader.commit();
                } finally {
                    reader.finish();
                }
            } finally {
                StrictMode.setThreadPolicy(allowThreadDiskWrites);
            }
            for (SettingEntry entry : this.entries) {
                applyValue((String) hashMap.get(SettingEntry.getSetting(entry).getKey()), entry);
                if (flag != 0) {
                    break;
                }
            }
        }
    }

    private <T> void applyValue(String stored, SettingEntry<T> entry) {
        Object value;
        try {
            if (stored != null) {
                value = SettingEntry.getParser(entry).parse(stored);
            } else {
                value = null;
            }
            SettingEntry.getSetting(entry).setValue(value);
        } catch (JSONException e) {
            Logger.warn(this.logTag, messages[0] + SettingEntry.getSetting(entry).getKey(), e);
        } catch (NumberFormatException e2) {
            Logger.warn(this.logTag, messages[1] + SettingEntry.getSetting(entry).getKey(), e2);
        }
    }

    final void saveAll() {
        int flag = RuntimeFlags.flowFlag;
        if (this.disabled) {
            return;
        }
        if (!this.config.getProvider().isEnabled()) {
            return;
        }
        Map hashMap = new HashMap();
        synchronized (this.lock) {
            for (SettingEntry entry : this.entries) {
                if (SettingEntry.getSetting(entry).isUnset()) {
                    hashMap.put(SettingEntry.getSetting(entry).getKey(), null);
                    if (flag == 0) {
                        continue;
                    }
                }
                try {
                    Object value = SettingEntry.getSetting(entry).getValue();
                    if (value == null) {
                        hashMap.put(SettingEntry.getSetting(entry).getKey(), null);
                        if (flag != 0) {
                            hashMap.put(SettingEntry.getSetting(entry).getKey(), value.toString());
                        }
                    } else {
                        hashMap.put(SettingEntry.getSetting(entry).getKey(), value.toString());
                    }
                } catch (JSONException e) {
                    Logger.warn(this.logTag, messages[2] + SettingEntry.getSetting(entry).getKey(), e);
                    this.config.getEventTracker().trackWithProperties(EventType.SETTING_SAVE_FAILED, new SettingErrorProperties(this, entry, e));
                }
                if (flag != 0) {
                    break;
                }
            }
        }
        StrictMode.ThreadPolicy allowThreadDiskWrites = StrictMode.allowThreadDiskWrites();
        try {
            EventWriter writer = this.databaseHelper.open().beginWrite();
            try {
                for (Map.Entry entry : (Set<Map.Entry>) hashMap.entrySet()) {
                    if (entry.getValue() != null) {
                        writer.putValue((String) entry.getKey(), (String) entry.getValue());
                        if (flag == 0) {
                            continue;
                        }
                    }
                    writer.removeValue((String) entry.getKey());
                    if (flag != 0) {
                        break;
                    }
                }
                writer.commit();
                this.lock.increment();
            } finally {
                writer.finish();
            }
        } finally {
            StrictMode.setThreadPolicy(allowThreadDiskWrites);
        }
    }

    public void remove(String key) {
        if (this.config.getProvider().isEnabled()) {
            StrictMode.ThreadPolicy allowThreadDiskWrites = StrictMode.allowThreadDiskWrites();
            try {
                EventWriter writer = this.databaseHelper.open().beginWrite();
                try {
                    writer.removeValue(key);
                    writer.commit();
                } finally {
                    writer.finish();
                }
            } finally {
                StrictMode.setThreadPolicy(allowThreadDiskWrites);
            }
        }
    }

    public void scheduleSave(long delay) {
        try {
            if (this.config.getProvider().isEnabled()) {
                this.scheduler.scheduleSooner(delay);
            }
        } catch (NumberFormatException e) {
            throw e;
        }
    }

    public void scheduleDefaultSave() {
        scheduleSave(2000);
    }

    public void disable() {
        this.disabled = true;
    }

    // Strings are stored XOR-masked with a repeating five-value key.
    private static String decode(String s) {
        char[] cs = s.toCharArray();
        for (int i = 0; i < cs.length; i++) {
            int mask;
            switch (i % 5) {
                case 0:
                    mask = 7;
                    break;
                case 1:
                    mask = 21;
                    break;
                case 2:
                    mask = 46;
                    break;
                case 3:
                    mask = 11;
                    break;
                default:
                    mask = 22;
                    break;
            }
            cs[i] = (char) (cs[i] ^ mask);
        }
        return new String(cs).intern();
    }
}
