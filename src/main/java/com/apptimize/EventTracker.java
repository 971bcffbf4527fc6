package com.apptimize;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class EventTracker {
    private static final String[] messages = new String[]{decode("tHw0s_o*H3B*l\u0000m*"), decode("tHw0s_o*H3B*c\u000e\u0002!H\rN-F\u0007I4q\u0013Q 3PHu\u0012+ Z\u0011x#bY")};
    private Map<EventType, Map<String, Object>> pendingEvents = new ConcurrentHashMap();
    private ConfigManager sink;

    public void setSink(ConfigManager baseConfigManager) {
        boolean flowFlag = Logger.flowFlag;
        synchronized (this) {
            if (this.sink == null) {
                this.sink = baseConfigManager;
                if (flowFlag) {
                    return;
                }
            } else {
                return;
            }
        }
        for (Map.Entry entry : this.pendingEvents.entrySet()) {
            baseConfigManager.recordEvent(((EventType) entry.getKey()).getName(), (Map) entry.getValue());
            if (flowFlag) {
                return;
            }
        }
    }

    public void track(EventType eventType) {
        trackWithProperties(eventType, new HashMap());
    }

    public void trackError(EventType eventType, Exception exception) {
        trackWithProperties(eventType, new ExceptionProperties(this, exception));
    }

    public void trackWithProperties(EventType eventType, Map<String, ?> map) {
        Map properties = new HashMap(map);
        boolean flowFlag = Logger.flowFlag;
        synchronized (this) {
            if (!this.pendingEvents.containsKey(eventType)) {
                this.pendingEvents.put(eventType, properties);
                if (flowFlag) {
                    return;
                }
            } else {
                return;
            }
        }
        if (this.sink != null) {
            this.sink.recordEvent(eventType.getName(), properties);
        }
    }

    public void trackScreen(String screen) {
        trackWithProperties(EventType.SCREEN, new ScreenProperties(this, screen));
    }

    public void logInfo(String tag, String message, String details) {
        log(tag, true, message, details);
    }

    public void logDebug(String tag, String message, String details) {
        log(tag, false, message, details);
    }

    public void log(String tag, boolean logMessage, String message, String details) {
        if (logMessage) {
            Logger.info(tag, messages[0] + message);
        }
        if (Config.debugLogging) {
            Logger.info(tag, messages[1] + details);
        }
        String encryptedDetails = "".equals(details) ? "" : EncodingUtils.encrypt(details);
        trackWithProperties(EventType.LOG_MESSAGE, new LogProperties(this, message, encryptedDetails));
    }

    public static String getTag() {
        return ClassRegistry.keyFor(ValueHolder.class);
    }

    public String getSessionId(SessionController appConfig) {
        new ValueHolder(this, null).update(null, "");
        return ClassRegistry.lookup(appConfig, ValueHolder.class);
    }

    public Object newHolder() {
        return new ValueHolder(this, null);
    }

    public String getValueOf(Object obj) {
        return obj instanceof ValueHolder ? ((ValueHolder) obj).value : null;
    }

    // Strings are stored XOR-masked with a repeating five-value key.
    private static String decode(String s) {
        char[] cs = s.toCharArray();
        for (int i = 0; i < cs.length; i++) {
            int mask;
            switch (i % 5) {
                case 0:
                    mask = 49;
                    break;
                case 1:
                    mask = 63;
                    break;
                case 2:
                    mask = 1;
                    break;
                case 3:
                    mask = 75;
                    break;
                default:
                    mask = 111;
                    break;
            }
            cs[i] = (char) (cs[i] ^ mask);
        }
        return new String(cs).intern();
    }
}
