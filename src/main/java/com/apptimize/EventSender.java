package com.apptimize;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EventSender {

  static final String logTag = EventSender.class.getSimpleName();

  private static final String[] strings = new String[69];

  static {
    String[] encoded = {
        "", "", "", "", "", "", "", "", "", "",
        "", "", "", "", "", "", "", "", "", "",
        "", "", "", "", "", "", "", "", "", "",
        "", "", "", "", "", "", "", "", "", "",
        "", "", "", "", "", "", "", "", "", "",
        "", "", "", "", "", "", "", "", "", "",
        "", "", "", "", "", "", "", "", ""
    };
    for (int index = 0; index < encoded.length; index++) {
      strings[index] = decode(encoded[index]);
    }
  }

  final String appKey;
  final String userId;
  final String environment;
  final EventQueue sender;
  private final ConfigManager configStore;
  private final SessionManager deviceInfo;
  CommandHandler listener;
  SessionController config;
  private final JsonQueue<JSONObject> pendingEvents = new JsonQueue<JSONObject>(10);
  private boolean suspended = false;
  private boolean active = true;
  private boolean offline;
  private boolean stopped = false;

  public EventSender(String appKey, String userId, String environment, String serverUrl,
                     Transport transport, ConfigManager configStore, SessionManager deviceInfo,
                     SessionController config, boolean optedOut) {
    this.appKey = appKey;
    this.userId = userId;
    this.environment = environment;
    this.sender = new EventQueue(serverUrl, transport, new SenderCallback(this, null), config);
    this.configStore = configStore;
    this.deviceInfo = deviceInfo;
    this.config = config;
    this.offline = optedOut;

    configStore.addListener(new ConfigListener(this, null));
  }

  // XOR-decodes a string with a repeating five-value key
  private static String decode(String encoded) {
    char[] chars = encoded.toCharArray();
    for (int index = 0; index < chars.length; index++) {
      int key;
      switch (index % 5) {
        case 0:
          key = 21;
          break;
        case 1:
          key = 100;
          break;
        case 2:
          key = 30;
          break;
        case 3:
          key = 86;
          break;
        default:
          key = 41;
          break;
      }
      chars[index] = (char) (chars[index] ^ key);
    }
    return new String(chars).intern();
  }

  /**
   * Try uploading events immediately
   */
  public synchronized void tryUpload() {
    if (stopped || offline || active) {
      return;
    }

    sender.i();
  }

  private synchronized void setSuspended(boolean suspended) {
    this.suspended = suspended;
  }

  private synchronized boolean isSuspended() {
    return this.suspended;
  }

  public void attach(CallbackRegistry registry) {
    registry.a(new ListenerAdapter(this, null));
  }

  public void setListener(CommandHandler listener) {
    this.listener = listener;
  }

  synchronized void setActive(boolean active) {
    this.active = active;

    if (active) {
      syncSender();
    } else {
      uploadIfReady();
    }
  }

  public synchronized void setOptedOut(boolean optedOut) {
    if (this.offline == optedOut) {
      return;
    }
    this.offline = optedOut;
    if (optedOut) {
      syncSender();
    } else {
      uploadIfReady();
    }
  }

  public synchronized void stop() {
    this.stopped = true;

    syncSender();
  }

  private void syncSender() {
    sender.c();
  }

  // Try to upload if possible
  private synchronized void uploadIfReady() {
    if (stopped || offline || active) {
      return;
    }

    sender.i();
  }

  public void handleCommand(JSONObject command, SessionController config) {
    String eventType = command.optString(strings[48]);

    if (null == eventType) {
      Logger.error(logTag, strings[32]);
      sender.j();
    } else if (eventType.equals(strings[49])) {
      configStore.flushEvents();
      if (null != listener) {
        listener.onComplete();
      }
    } else if (eventType.equals(strings[38])) {
      logMessage(command);
    } else if (eventType.equals(strings[26])) {
      rejectCommand(command);
    } else if (eventType.equals(strings[27])) {
      refreshConfig();
    } else if (eventType.equals(strings[34])) {
      /*
       * Intentionally Blank
       */
    } else if (eventType.equals(strings[50])) {
      deviceInfo.sendIfReady();
    } else if (eventType.equals(strings[24])) {
      if (listener == null) {
        Logger.warn(logTag, strings[53]);
      } else {
        listener.onEventData(command);
      }
    } else if (eventType.equals(strings[52])) {
      if (listener == null) {
        Logger.warn(logTag, strings[55]);
      } else {
        listener.onUserData(command);
      }
    } else if (eventType.equals(strings[25])) {
      if (listener == null) {
        Logger.warn(logTag, strings[46]);
      } else {
        listener.onExperimentData(command);
      }
    } else if (eventType.equals(strings[43])) {
      if (listener == null) {
        Logger.warn(logTag, strings[54]);
      } else {
        listener.onErrorData(command);
      }
    } else if (eventType.equals(strings[41])) {
      if (listener == null) {
        Logger.warn(logTag, strings[40]);
      } else {
        listener.onSessionData(command);
        listener.onComplete();
      }
    } else if (eventType.equals(strings[36])) {
      setSuspended(true);

      Flusher.a();
      flushPending();
    } else if (eventType.equals(strings[29])) {
      if (listener == null) {
        Logger.warn(logTag, strings[44]);
      } else {
        listener.onConfigData(command);
      }
    } else if (eventType.equals(strings[45])) {
      try {
        JsonTestRun run = JsonTestRun.b(command.getJSONObject(strings[56]), config);

        configStore.sendEvent(run);

        // Send a snapshot for this run
        sendSnapshots(run.i(),
                new EventContext(configStore.getUserInfoProvider(), configStore.getAttributes(), configStore.getSettings(),
                        configStore.getFeatureFlags(), configStore.getCustomAttributeList(),
                        configStore.getTagSets(), EventOrigin.COMMAND, -1));
      } catch (MissingValueException e) {
        Logger.error(logTag, strings[37], e);
      } catch (JSONException e) {
        Logger.error(logTag, strings[47], e);
      }
    } else if (eventType.equals(strings[31])) {
      sendVariableKeys();
    } else if (eventType.equals(strings[23])) {
      int reason = command.optInt(strings[30]);

      if (reason == 8) {
        stop();

        String diagnostic = "";

        if (!strings[33].equals(this.sender.b())) {
          diagnostic = strings[35] + this.sender.b();
        }

        Logger.error(logTag, strings[28] + diagnostic + strings[42]);
      } else {
        Logger.warn(logTag, strings[51] + command);
        sender.j();
      }
    } else {
      Logger.warn(logTag, strings[39] + command);
      sender.j();
    }
  }

  public boolean isStarted() {
    return sender.g();
  }

  public void queueEvent(JSONObject event) {
    JSONObject output = new JSONObject();
    try {
      output.put(strings[3], strings[0]);
      output.put(strings[1], event);

      sender.a(output);
    } catch (JSONException e) {
      Logger.error(logTag, strings[2], e);
    }
  }

  public void sendEvent(JSONObject event) {
    if (isSuspended()) {
      queueEvent(event);
      return;
    }

    pendingEvents.a(event);
  }

  private void flushPending() {
    for (JSONObject event : pendingEvents.c()) {
      queueEvent(event);
    }
  }

  public void logMessage(JSONObject message) {
    try {
      String messageLog = message.getString(strings[9]);
      String logLog = strings[8] + messageLog;
      Logger.info(logTag, logLog);
    } catch (JSONException e) {
      Logger.error(logTag, strings[10], e);
    }
  }

  private void rejectCommand(JSONObject event) {
    throw new UnsupportedOperationException(strings[57]);
  }

  private void refreshConfig() {
    configStore.flushEvents();
  }

  public void trackEvent(String id, VariableKey key, Map<String, Object> attributes) {
    try {
      JSONObject output = new JSONObject();
      output.put(strings[59], strings[61]);
      output.put(strings[63], id);
      output.put(strings[58], key.getKey());
      output.put(strings[60], new JSONObject(attributes));
      queueEvent(output);
    } catch (JSONException e) {
      Logger.error(logTag, strings[62]);
    }
  }

  public void trackName(String id) {
    try {
      JSONObject output = new JSONObject();
      output.put(strings[5], strings[4]);
      output.put(strings[7], id);

      sendEvent(output);
    } catch (JSONException e) {
      Logger.error(logTag, strings[6]);
    }
  }

  public void trackDuration(long id) {
    try {
      JSONObject output = new JSONObject();
      output.put(strings[65], strings[68]);
      output.put(strings[67], id);
      sendEvent(output);
      Analytics.logMessage(strings[66]);
    } catch (JSONException e) {
      Logger.error(logTag, strings[64]);
    }
  }

  public void sendSnapshots(List<Snapshot> snapshots, EventContext eventContext) {
    try {
      JSONObject output = new JSONObject();
      output.put(strings[12], strings[11]);

      JSONArray json = new JSONArray();

      for (Snapshot snapshot : snapshots) {
        Long id = snapshot.c();

        if (id != null) {
          json.put(new VariantJsonObject(this, id, snapshot, eventContext));
        }
      }

      output.put(strings[14], json);

      queueEvent(output);
    } catch (JSONException e) {
      Logger.error(logTag, strings[13]);
    }
  }

  public void sendVariableKeys() {
    try {
      JSONObject output = new JSONObject();
      output.put(strings[17], strings[16]);

      JSONArray variables = new JSONArray();
      KeyFilter filterSettings = ConfigKeys.newFilter();

      Map<String, ?> filteredVariablesDictionary = configStore.getVariablesFor(
              filterSettings);
      for (String key : filteredVariablesDictionary.keySet()) {
        variables.put(key);
      }

      output.put(strings[18], variables);

      sender.a(output);
    } catch (JSONException e) {
      Logger.error(logTag, strings[15]);
    }
  }

  public void sendVariables() {
    try {
      JSONObject output = new JSONObject();
      output.put(strings[19], strings[21]);

      JSONArray jsonVariables = new JSONArray();

      for (List<? extends ApptimizeVar> variables : VariableRegistry.a().values()) {
        for (ApptimizeVar<?> variable : variables) {
          String key = VariableUtil.getName(variable);
          Object defaultValue = VariableUtil.getDefaultValue(variable);
          jsonVariables.put(new VariableJson(this, variable, key, defaultValue));
        }
      }

      output.put(strings[20], jsonVariables);

      sender.a(output);
    } catch (JSONException e) {
      Logger.error(logTag, strings[22]);
    }
  }

}
