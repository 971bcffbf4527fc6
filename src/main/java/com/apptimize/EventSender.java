/*
 * Turns server commands and locally tracked activity into JSON messages for an outgoing upload
 * queue. A static block fills a lookup table that supplies every field name, command type and log
 * text used below. handleCommand dispatches each incoming command by its type field to the queue,
 * the config store, the session or the registered CommandHandler. Tracking methods either wrap an
 * event through queueEvent, buffer it until a suspend command arrives, or send it raw. Uploading
 * starts only while the sender is not stopped, not opted out and not paused, and pausing starts
 * out true.
 */
package com.apptimize;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EventSender {

  static final String logTag = EventSender.class.getSimpleName();

  /**
   * Lookup table read by index everywhere in this class; its size matches the encoded array, so
   * indices 0 through 68 are valid.
   */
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
  private final SessionManager session;
  CommandHandler listener;
  SessionController config;
  /**
   * Holds events from sendEvent until a suspend command drains them through flushPending.
   */
  private final JsonQueue<JSONObject> pendingEvents = new JsonQueue<JSONObject>(10);
  private boolean suspended = false;
  /**
   * Starts paused, so nothing uploads until setPaused(false) is called.
   */
  private boolean paused = true;
  private boolean optedOut;
  /**
   * Only ever set to true, so once stop() runs neither tryUpload nor uploadIfReady can restart the
   * queue.
   */
  private boolean stopped = false;

  public EventSender(String appKey, String userId, String environment, String serverUrl,
                     Transport transport, ConfigManager configStore, SessionManager session,
                     SessionController config, boolean optedOut) {
    this.appKey = appKey;
    this.userId = userId;
    this.environment = environment;
    // The queue reports back through SenderCallback, which gets a reference to this object while
    // it is still being constructed.
    this.sender = new EventQueue(serverUrl, transport, new SenderCallback(this, null), config);
    this.configStore = configStore;
    this.session = session;
    this.config = config;
    this.optedOut = optedOut;

    // Registered last, after every field is assigned, so config callbacks see a fully initialised
    // sender.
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
    // Interning makes each decoded entry the shared canonical instance for equal text.
    return new String(chars).intern();
  }

  /**
   * Try uploading events immediately
   */
  public synchronized void tryUpload() {
    // Same three-flag gate as uploadIfReady; any one flag blocks the start.
    if (stopped || optedOut || paused) {
      return;
    }

    sender.start();
  }

  private synchronized void setSuspended(boolean suspended) {
    this.suspended = suspended;
  }

  private synchronized boolean isSuspended() {
    return this.suspended;
  }

  public void attach(CallbackRegistry registry) {
    registry.addSender(new ListenerAdapter(this, null));
  }

  public void setListener(CommandHandler listener) {
    this.listener = listener;
  }

  synchronized void setPaused(boolean paused) {
    this.paused = paused;

    // Pausing stops the queue at once, while unpausing still goes through the stopped and
    // opted-out checks.
    if (paused) {
      stopSender();
    } else {
      uploadIfReady();
    }
  }

  public synchronized void setOptedOut(boolean optedOut) {
    // A repeated value returns early, so the queue is not stopped or restarted for no change.
    if (this.optedOut == optedOut) {
      return;
    }
    this.optedOut = optedOut;
    if (optedOut) {
      stopSender();
    } else {
      uploadIfReady();
    }
  }

  public synchronized void stop() {
    this.stopped = true;

    stopSender();
  }

  private void stopSender() {
    sender.stop();
  }

  // Try to upload if possible
  private synchronized void uploadIfReady() {
    if (stopped || optedOut || paused) {
      return;
    }

    sender.start();
  }

  /**
   * Each branch compares the type against one table entry; unknown types are logged and trigger
   * requestCommand so the queue asks for the next command.
   */
  public void handleCommand(JSONObject command, SessionController config) {
    String eventType = command.optString(strings[48]);

    if (null == eventType) {
      Logger.error(logTag, strings[32]);
      sender.requestCommand();
    } else if (eventType.equals(strings[49])) {
      // Flushes stored events before notifying the listener of completion.
      configStore.flushEvents();
      if (null != listener) {
        listener.onComplete();
      }
    } else if (eventType.equals(strings[38])) {
      logMessage(command);
    } else if (eventType.equals(strings[26])) {
      // rejectCommand always throws, so this command type propagates an
      // UnsupportedOperationException to the caller of handleCommand.
      rejectCommand(command);
    } else if (eventType.equals(strings[27])) {
      refreshConfig();
    } else if (eventType.equals(strings[34])) {
      /*
       * Intentionally Blank
       */
    } else if (eventType.equals(strings[50])) {
      session.sendIfReady();
    } else if (eventType.equals(strings[24])) {
      // The data-forwarding branches below share this pattern: with no listener the command is
      // only logged as a warning and dropped.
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
        // Session data is the only forwarded type that also signals completion.
        listener.onComplete();
      }
    } else if (eventType.equals(strings[36])) {
      // Suspension is set before the buffered events are drained, so any later sendEvent call
      // bypasses the buffer.
      setSuspended(true);

      Flusher.flushInBackground();
      flushPending();
    } else if (eventType.equals(strings[29])) {
      if (listener == null) {
        Logger.warn(logTag, strings[44]);
      } else {
        listener.onConfigData(command);
      }
    } else if (eventType.equals(strings[45])) {
      try {
        // Throws JSONException when the nested run object is missing, caught below.
        JsonTestRun run = JsonTestRun.fromJson(command.getJSONObject(strings[56]), config);

        configStore.sendEvent(run);

        // Send a snapshot for this run
        sendSnapshots(run.getSnapshots(),
                new EventContext(configStore.getUserInfoProvider(), configStore.getAttributes(), configStore.getSettings(),
                        configStore.getFeatureFlags(), configStore.getCustomAttributes(),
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

      // Reason 8 is the only value that stops the sender for good; any other reason is logged and
      // a new command is requested.
      if (reason == 8) {
        stop();

        String diagnostic = "";

        // The queue's last error is appended to the log text unless it equals the table entry it
        // is compared with.
        if (!strings[33].equals(this.sender.getLastError())) {
          diagnostic = strings[35] + this.sender.getLastError();
        }

        Logger.error(logTag, strings[28] + diagnostic + strings[42]);
      } else {
        Logger.warn(logTag, strings[51] + command);
        sender.requestCommand();
      }
    } else {
      Logger.warn(logTag, strings[39] + command);
      sender.requestCommand();
    }
  }

  public boolean isStarted() {
    return sender.isStarted();
  }

  /**
   * Wraps the event in an envelope holding a type field and the event as payload; if building it
   * fails, the event is logged and dropped.
   */
  public void queueEvent(JSONObject event) {
    JSONObject output = new JSONObject();
    try {
      output.put(strings[3], strings[0]);
      output.put(strings[1], event);

      sender.send(output);
    } catch (JSONException e) {
      Logger.error(logTag, strings[2], e);
    }
  }

  /**
   * While not suspended, events are held in pendingEvents; once suspended, they are wrapped and
   * sent immediately.
   */
  public void sendEvent(JSONObject event) {
    if (isSuspended()) {
      queueEvent(event);
      return;
    }

    pendingEvents.add(event);
  }

  private void flushPending() {
    // takeAll hands back the buffered events, which are each wrapped and sent in order.
    for (JSONObject event : pendingEvents.takeAll()) {
      queueEvent(event);
    }
  }

  public void logMessage(JSONObject message) {
    try {
      // getString throws when the field is missing, so a malformed message ends in the error log.
      String messageLog = message.getString(strings[9]);
      Logger.info(logTag, strings[8] + messageLog);
    } catch (JSONException e) {
      Logger.error(logTag, strings[10], e);
    }
  }

  private void rejectCommand(JSONObject command) {
    throw new UnsupportedOperationException(strings[57]);
  }

  private void refreshConfig() {
    configStore.flushEvents();
  }

  public void trackEvent(String id, VariableKey key, Map<String, Object> attributes) {
    try {
      JSONObject output = new JSONObject();
      // Built then wrapped by queueEvent, so tracked events skip the pending buffer regardless of
      // suspension.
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

      // Goes through sendEvent, so names are buffered until the suspend command arrives.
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
      // Reached only after sendEvent returns without a JSONException.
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
        Long id = snapshot.getId();

        // Snapshots without an id are skipped, so the array can be shorter than the input list, or
        // empty.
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
      Map<String, ?> filteredVariablesDictionary = configStore.getVariablesFor(
              ConfigKeys.newFilter());
      for (String key : filteredVariablesDictionary.keySet()) {
        variables.put(key);
      }

      output.put(strings[18], variables);

      // Sent straight to the queue without the queueEvent envelope; only the keys of the filtered
      // variable map are included.
      sender.send(output);
    } catch (JSONException e) {
      Logger.error(logTag, strings[15]);
    }
  }

  public void sendVariables() {
    try {
      JSONObject output = new JSONObject();
      output.put(strings[19], strings[21]);

      JSONArray jsonVariables = new JSONArray();

      // Every registered variable contributes one entry with its name and default value, across
      // all registry groups.
      for (List<? extends ApptimizeVar> variables : VariableRegistry.getVariables().values()) {
        for (ApptimizeVar<?> variable : variables) {
          String key = VariableUtil.getName(variable);
          Object defaultValue = VariableUtil.getDefaultValue(variable);
          jsonVariables.put(new VariableJson(this, variable, key, defaultValue));
        }
      }

      output.put(strings[20], jsonVariables);

      // Like sendVariableKeys, this bypasses both the envelope and the pending buffer.
      sender.send(output);
    } catch (JSONException e) {
      Logger.error(logTag, strings[22]);
    }
  }

}
