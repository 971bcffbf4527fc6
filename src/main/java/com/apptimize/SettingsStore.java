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
    public static JsonParser<JSONObject> objectProvider = new JsonStringParser();
    public static JsonParser<JSONArray> arrayProvider = new JsonArrayParser();
    public static JsonParser<Long> longProvider = new LongParser();

    public SettingsStore(Counter lock, StorageFactory databaseHelper, SessionController config) {
        this.lock = lock;
        this.databaseHelper = databaseHelper;
        this.config = config;
        this.scheduler = config.getStore().createTrigger(new SaveTask(this));
    }

    public <T> void register(JsonParser<T> provider, Setting<T> store) {
        SettingEntry entry = new SettingEntry<>(null);
        SettingEntry._access$202(entry, provider);
        SettingEntry._access$302(entry, store);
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
                        String value = reader.getValue(SettingEntry._access$300(entry).getKey());
                        hashMap.put(SettingEntry._access$300(entry).getKey(), value);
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
                applyValue((String) hashMap.get(SettingEntry._access$300(entry).getKey()), entry);
                if (flag != 0) {
                    break;
                }
            }
        }
    }

    private <T> void applyValue(String str, SettingEntry<T> entry) {
        Object value;
        try {
            if (str != null) {
                value = SettingEntry._access$200(entry).parse(str);
            } else {
                value = null;
            }
            SettingEntry._access$300(entry).setValue(value);
        } catch (JSONException e) {
            Logger.warn(this.logTag, messages[0] + SettingEntry._access$300(entry).getKey(), e);
        } catch (NumberFormatException e2) {
            Logger.warn(this.logTag, messages[1] + SettingEntry._access$300(entry).getKey(), e2);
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
                if (SettingEntry._access$300(entry).isUnset()) {
                    hashMap.put(SettingEntry._access$300(entry).getKey(), null);
                    if (flag == 0) {
                        continue;
                    }
                }
                try {
                    Object value = SettingEntry._access$300(entry).getValue();
                    if (value == null) {
                        hashMap.put(SettingEntry._access$300(entry).getKey(), null);
                        if (flag != 0) {
                            hashMap.put(SettingEntry._access$300(entry).getKey(), value.toString());
                        }
                    } else {
                        hashMap.put(SettingEntry._access$300(entry).getKey(), value.toString());
                    }
                } catch (JSONException e) {
                    Logger.warn(this.logTag, messages[2] + SettingEntry._access$300(entry).getKey(), e);
                    this.config.getSettings().trackWithProperties(EventType.SETTING_SAVE_FAILED, new SettingErrorProperties(this, entry, e));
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

    public void remove(String str) {
        if (this.config.getProvider().isEnabled()) {
            StrictMode.ThreadPolicy allowThreadDiskWrites = StrictMode.allowThreadDiskWrites();
            try {
                EventWriter writer = this.databaseHelper.open().beginWrite();
                try {
                    writer.removeValue(str);
                    writer.commit();
                } finally {
                    writer.finish();
                }
            } finally {
                StrictMode.setThreadPolicy(allowThreadDiskWrites);
            }
        }
    }

    public void scheduleSave(long j) {
        try {
            if (this.config.getProvider().isEnabled()) {
                this.scheduler.scheduleSooner(j);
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
