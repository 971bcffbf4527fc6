/*
 * Acts as the hub for cross-process messaging. Clients register their pid and reply Messenger;
 * data messages are forwarded to every live client and cached by key so later registrants receive
 * them; sync reports are checked against the local source's selected value; and a single lock
 * owner is tracked through acquire and release. Clients can reach the hub only after getMessenger
 * has lazily built a Messenger whose handler runs on the ServiceRegistry looper. Dead clients are
 * pruned against ActivityManager's running processes before data and change broadcasts, and once
 * the hub is suspended new registrants get only a suspended notice instead of cached data.
 */
package com.apptimize;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.os.TransactionTooLargeException;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * This class receives messages from client processes, and broadcasts incoming messages to all of the
 * client processes.
 */
class MessengerBroadcaster extends MessengerHandler {

    private static final String TAG = MessengerBroadcaster.class.getSimpleName();

    private final Context context;
    /**
     * Kept in step with messengersByPid: registerClient adds to both and pruneDeadProcesses
     * removes from both.
     */
    private Set<Integer> pids = new HashSet<>();
    private Map<Integer, Messenger> messengersByPid = new HashMap<>();
    /**
     * Holds the latest bundle per key-plus-entity string, replayed to each client as it registers.
     */
    private Map<String, Bundle> pendingData = new HashMap<>();
    private Messenger messenger = null;
    private ServiceRegistry registry;
    private final int pid;
    private boolean suspended = false;
    /**
     * Per entity, the pids that have reported a sync since the last notifyChanged, which clears
     * the set.
     */
    private Map<String, Set<Integer>> pidsByKey = new HashMap<>();
    /**
     * Zero means no owner; otherwise holds the arg1 of the message that acquired the lock.
     */
    private int currentOwner = 0;
    private final EventTracker eventSink;
    private final ConfigProvider provider;

    public MessengerBroadcaster(ConfigProvider provider, Context context, EventTracker eventSink) {
        this.provider = provider;
        this.context = context;
        this.eventSink = eventSink;
        pid = android.os.Process.myPid();
    }

    @Override
    public Messenger getMessenger() {
        // Created on the first call and reused afterwards; registry is also assigned only here.
        if (messenger == null) {
            registry = ServiceRegistry.getInstance();
            messenger = new Messenger(new EventHandler(this, registry.getLooper()));
        }
        return messenger;
    }

    private Set<Integer> pidsFor(String experimentName) {
        // Stores an empty set on first lookup, so callers can add to the returned set and the
        // change persists, and even read-only callers such as isSoleOwner create entries.
        if (!pidsByKey.containsKey(experimentName)) {
            pidsByKey.put(experimentName, new HashSet<Integer>());
        }
        return pidsByKey.get(experimentName);
    }

    /**
     * Sends a copy of a message (one handed to a handler of this process cannot be sent again), retrying if failure
     * occurs due to limited space on the transaction buffer
     * @param destination The Messenger to send the message to
     * @param message The message to send
     */
    private void sendSafely(Messenger destination, Message message) {
        // Makes at most three attempts, and only TransactionTooLargeException triggers a retry
        // after 30 ms; any other RemoteException is logged and ends the loop, while three
        // too-large failures drop the message without a log entry.
        int i = 0;
        boolean shouldRetry = true;
        while (shouldRetry && i < 3) {
            try {
                shouldRetry = false;
                destination.send(Message.obtain(message));
            } catch (RemoteException e) {
                if (TransactionTooLargeException.class.isAssignableFrom(e.getClass())) {
                    shouldRetry = true;
                    try {
                        Thread.sleep(30); //pause and try again
                    } catch (InterruptedException ie) {
                        // just retry
                    }
                } else {
                    Logger.error(TAG, strings[3], e);
                }
            }
            i++;
        }
    }

    public void registerClient(Message message) {
        // The client pid is read from the bundle the client sent, and re-registering the same pid
        // replaces its reply Messenger.
        int clientPid = message.getData().getInt(strings[2]);
        pids.add(clientPid);
        messengersByPid.put(clientPid, message.replyTo);

        Message registeredMessage = Message.obtain();
        // The registered acknowledgement (what 4) is sent before any suspended notice or cached
        // data.
        registeredMessage.what = 4;
        sendSafely(message.replyTo, registeredMessage);

        if (suspended) {
            Message suspendedMessage = Message.obtain();
            suspendedMessage.what = 5;
            sendSafely(message.replyTo, suspendedMessage);
        } else {
            // Cached data is replayed in HashMap iteration order, not in arrival order.
            for (Map.Entry<String, Bundle> pendingMessage : pendingData.entrySet()) {
                Message pendingUpdate = Message.obtain();
                pendingUpdate.what = 2;
                pendingUpdate.setData(pendingMessage.getValue());
                sendSafely(message.replyTo, pendingUpdate);
            }
        }
    }

    @Override
    public void handleSync(Message message) {
        Bundle bundle = message.getData();
        String entityName = bundle.getString(strings[7]);
        String variableName = bundle.getString(strings[6]);
        long clientValue = bundle.getLong(strings[8]);

        Object[] actionArguments = (Object[]) bundle.getSerializable(strings[11]);

        Source source = provider.getSource(entityName);
        long selectedValue;

        int clientPid = bundle.getInt(strings[9]);
        // The reporter is recorded before the check, so the first remote report for an entity
        // leaves the set at size one.
        pidsFor(entityName).add(clientPid);

        // Reports from this process skip the comparison but still complete the sync.
        if (clientPid != pid) { //if sent by a remote client
            selectedValue = source.getSelectedValue(variableName, actionArguments);

            // Compares only while one client has reported. A mismatch adds this process's pid to
            // the set, which stops further checks until notifyChanged clears it; for example, if
            // client 200 reports 5 while the source selects 7, the set becomes {200, own pid}, a
            // warning and an ACTION event are emitted, and the next notifyChanged also messages
            // client 200.
            if (pidsFor(entityName).size() == 1) {
                if (clientValue != selectedValue) {
                    //the reporting client disagrees about the selected value
                    pidsFor(entityName).add(pid);
                    Logger.warning(TAG, String.format(strings[10], variableName, entityName,
                            Arrays.toString(actionArguments), clientValue, selectedValue));
                    eventSink.trackWithProperties(EventType.ACTION, new ActionMessage(this, entityName, variableName, actionArguments, clientValue, selectedValue));
                }
            }
        }
        // Reached on every path, including local reports and mismatches.
        source.getSync().complete();
    }

    @Override
    public void handleData(Message message) {
        // The broadcast goes out as a copy retagged as what 2, leaving the incoming message
        // unchanged.
        Message msg = Message.obtain(message);
        msg.what = 2;
        // Pruning first keeps departed clients out of the broadcast loop.
        pruneDeadProcesses();
        for (Map.Entry<Integer, Messenger> clientMessenger : messengersByPid.entrySet()) {
            sendSafely(clientMessenger.getValue(), msg);
        }
        Bundle data = message.getData();
        String entityName = data.getString(strings[4]);
        // String concatenation turns a missing key into the text null, so such bundles still get a
        // cache slot per entity.
        String dataKey = data.getString(strings[5]) + "" + entityName;
        // A later bundle with the same key replaces the earlier one, so registrants get only the
        // newest.
        pendingData.put(dataKey, data);
    }

    final void handleAcquire(Message message) {
        Message msg = Message.obtain();
        msg.what = 3;
        msg.arg1 = 0;

        // Grants the lock when it is free or already held by the same requester, replying arg1 1
        // for granted and 0 for refused; for example, a free lock requested by 42 goes to 42 with
        // reply 1, after which a request from 43 gets 0.
        if (currentOwner == message.arg1 || currentOwner == 0) {
            currentOwner = message.arg1;
            msg.arg1 = 1;
        }

        sendSafely(message.replyTo, msg);
    }

    final void handleRelease(Message message) {
        // Only the current owner can release; other releases are ignored without a reply.
        if (currentOwner == message.arg1) {
            currentOwner = 0;
        }
    }

    /**
     * Marks this broadcaster as suspended and notifies all registered clients once
     */
    final void suspend() {
        // Nothing here resets the flag, so each instance sends the suspended notice at most once.
        if (!suspended) {
            suspended = true;
            Message msg = Message.obtain();
            msg.what = 5;
            for (Map.Entry<Integer, Messenger> clientMessenger : messengersByPid.entrySet()) {
                sendSafely(clientMessenger.getValue(), msg);
            }
        }
    }

    private void pruneDeadProcesses() {
        // If the running-process list is null, a warning is logged and every client is kept.
        ActivityManager am = (ActivityManager) context.getSystemService(strings[1]);
        List<ActivityManager.RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();

        if (processInfos == null) {
            Logger.warning(TAG, strings[0]);
            return;
        }
        Set<Integer> runningPids = new HashSet<>();
        for (ActivityManager.RunningAppProcessInfo processInfo : processInfos) {
            runningPids.add(processInfo.pid);
        }
        // Removing through the iterator lets the set shrink during the loop, and the messenger map
        // is trimmed in step.
        for (Iterator<Integer> iterator = pids.iterator(); iterator.hasNext(); ) {
            Integer processId = iterator.next();
            if (!runningPids.contains(processId)) {
                iterator.remove();
                messengersByPid.remove(processId);
            }
        }
    }

    /**
     * True only when the given pid is the single reporter for the entity, which means that client
     * already holds the value.
     */
    private boolean isSoleOwner(int clientPid, String entityName) {
        return (pidsFor(entityName).size() == 1)
                && pidsFor(entityName).contains(clientPid);
    }

    /**
     * Sends an update to all registered handlers that the given {@code entityName} changed to {@code entityId}
     * @param entityName The name of the entity which changed
     * @param entityId The entity-specific id to represent the variant chosen or used
     */
    @Override
    public void notifyChanged(String entityName, long entityId) {
        // Prunes first so the change is sent only to clients whose processes are still running.
        pruneDeadProcesses();

        Bundle data = new Bundle();
        data.putString(strings[13], entityName);
        data.putLong(strings[12], entityId);
        Message msg = Message.obtain();
        msg.what = 1;
        msg.setData(data);

        for (Map.Entry<Integer, Messenger> clientMessenger : messengersByPid.entrySet()) {
            // Skips this process and the single client that alone reported the entity.
            if (!clientMessenger.getKey().equals(pid) && !isSoleOwner(clientMessenger.getKey(), entityName)) {
                sendSafely(clientMessenger.getValue(), msg);
            }
        }

        // Clearing after the sends starts a new reporting round for the next sync on this entity.
        pidsFor(entityName).clear();
    }

    // Strings are stored XOR-masked and unmasked when the class is loaded.
    private static String decode(String encoded) {
        // Each char is XORed with one of five masks chosen by its position modulo 5, and the
        // result is interned.
        char[] chars = encoded.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int mask;
            switch (index % 5) {
                case 0:
                    mask = 74;
                    break;
                case 1:
                    mask = 40;
                    break;
                case 2:
                    mask = 4;
                    break;
                case 3:
                    mask = 30;
                    break;
                default:
                    mask = 92;
                    break;
            }
            chars[index] = (char) (chars[index] ^ mask);
        }
        return new String(chars).intern();
    }

    /**
     * Fourteen entries, indices 0 through 13, each read somewhere in this class.
     */
    private static final String[] strings = new String[] {
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode("")
    };
}
