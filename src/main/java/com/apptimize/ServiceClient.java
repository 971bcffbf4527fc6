/*
 * Sends this process's analytics events, errors and lifecycle signals to ApptimizeService through
 * Android Messengers, binding to the service lazily. In the service's own process, events and
 * errors go straight to the ConfigProvider; elsewhere each message is queued as a task on a serial
 * executor, so sending never blocks the caller. flush requests the bind, and callers wait on
 * connectedLatch, which opens when sendRegistration ends or when bindService refuses. Replies
 * arrive through a ReplyHandler on the registry's looper: scheduleCheck compares per-level
 * checksums and schedules a delayed ChecksumTask, and handleResult reports version mismatches to
 * the EventTracker.
 */
package com.apptimize;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.DeadObjectException;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.os.TransactionTooLargeException;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

class ServiceClient extends TraceSink {

    static final String TAG;
    /**
     * Decoded message keys and the warning format, looked up by index; the static block fills it
     * before any instance exists.
     */
    private static final String[] strings;

    final EventTracker dispatcher;
    final Context context;
    /**
     * Stays null until it is set from outside this class; connectAndWait treats null after the
     * latch opens as no connection.
     */
    Messenger serviceMessenger = null;
    private Messenger replyMessenger;
    SlotListener listener = null;
    private ServiceConnection connection = new MessengerServiceConnection(this);
    /**
     * Guarded by this; true means a bind was requested for the current cycle, not that it
     * succeeded.
     */
    private boolean bound = false;
    /**
     * Once set, stop returns at once, so message 6 is queued at most one time while the flag stays
     * true.
     */
    boolean closed = false;
    /**
     * Backed by a single-thread executor, so queued messages are not sent from several threads at
     * once.
     */
    private SerialExecutor executor = new SerialExecutor(Executors.newSingleThreadExecutor());
    /**
     * Holds at most one scheduled ChecksumTask per level id, so a newer mismatch replaces an older
     * pending check.
     */
    private Map<String, Future> pendingFutures = new HashMap<String, Future>();
    private ServiceRegistry registry;
    /**
     * Replaced on each reset so later waiters block until the next connection, not the one already
     * released.
     */
    private CountDownLatch connectedLatch = new CountDownLatch(1);
    private final ConfigProvider router;
    private final int pid;

    /**
     * Starts a new connection cycle: with the messenger cleared and bound false, the next flush
     * binds again and connectAndWait waits on a fresh latch.
     */
    public void reset() {
        serviceMessenger = null;
        connectedLatch = new CountDownLatch(1);
        synchronized (this) {
            bound = false;
        }
    }

    public ServiceClient(ConfigProvider router, Context context, EventTracker dispatcher) {
        this.router = router;
        this.context = context;
        this.dispatcher = dispatcher;
        this.pid = android.os.Process.myPid();
        this.registry = ServiceRegistry.getInstance();
        // Replies from the service are handled on the registry's looper thread, not on the
        // executor thread.
        this.replyMessenger = new Messenger(new ReplyHandler(this, registry.getLooper()));
    }

    @Override
    public int getLevel() {
        // The sink's level is this process's pid.
        return this.pid;
    }

    @Override
    public void flush() {
        // Check-and-set under the lock so concurrent callers issue only one bindService per cycle.
        synchronized (this) {
            if (bound) {
                return;
            }
            bound = true;
        }
        Intent intent = new Intent(this.context, ApptimizeService.class);
        // A refused bind never produces a connection, so the latch is opened here to let waiters
        // fail with DeadObjectException.
        if (!this.context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
            connectedLatch.countDown();
        }
    }

    private void connectAndWait() throws InterruptedException, DeadObjectException {
        flush();
        // Waits with no timeout until sendRegistration or a refused bind opens the latch.
        connectedLatch.await();
        if (this.serviceMessenger == null) {
            // not bound: the caller resets and binds again
            throw new DeadObjectException();
        }
    }

    final void sendRegistration() {
        Bundle bundle = new Bundle();
        bundle.putInt(strings[8], this.pid);
        Message message = Message.obtain();
        message.what = 2;
        message.replyTo = replyMessenger;
        message.setData(bundle);

        // Up to three sends; only TransactionTooLargeException sets retry, so any other
        // RemoteException is logged and ends the loop.
        for (int attempts = 0, retry = 1; retry != 0 && attempts < 3; attempts++) {
            retry = 0;
            try {
                this.serviceMessenger.send(message);
            }
            catch (RemoteException e) {
                if (TransactionTooLargeException.class.isAssignableFrom(e.getClass())) {
                    retry = 1;
                    try {
                        // Back off briefly before retrying
                        Thread.sleep(30);
                    } catch (InterruptedException exception) {
                    }
                } else {
                    Logger.error(TAG, strings[9], e);
                }
            }
        }
        // the senders waiting for the connection go on, registered or not
        connectedLatch.countDown();
    }

    final void release() {

    }

    /**
     * Trace: a dead binder on attempt 1 resets and rebinds on attempt 2; after three failed
     * attempts the message is dropped. An interrupt is logged and stops the loop, since retry
     * stays 0.
     */
    final void sendWithRetry(Message message) {
        int attempts = 0;
        int retry = 1;
        while (retry != 0 && attempts < 3) {
            retry = 0;
            try {
                connectAndWait();
                this.serviceMessenger.send(message);
            }
            catch (DeadObjectException e) {
                // Drop the dead binder and bind again on the next attempt
                retry = 1;
                reset();
            } catch (RemoteException e) {
                if (TransactionTooLargeException.class.isAssignableFrom(e.getClass())) {
                    retry = 1;
                    try {
                        // Back off briefly before retrying
                        Thread.sleep(30);
                    } catch (InterruptedException exception) {
                    }
                } else {
                    Logger.error(TAG, strings[16], e);
                }
            } catch (InterruptedException e) {
                Logger.error(TAG, strings[15], e);
            }
            attempts++;
        }
    }

    @Override
    public void logEvent(String category, String event, long timeStamp, Object[] metaData) {
        // Checked before any Bundle is built, so rejected metadata is never queued.
        MetadataValidator.validate(metaData);
        Bundle bundle = new Bundle();
        bundle.putString(strings[10], category);
        bundle.putString(strings[14], event);
        bundle.putLong(strings[13], timeStamp);
        bundle.putInt(strings[12], this.pid);
        bundle.putSerializable(strings[11], metaData);
        Message message = Message.obtain();
        message.what = 1;
        message.setData(bundle);
        // Inside the service process no binding is needed, so the message is handled synchronously
        // on the caller's thread.
        if (this.router.isServiceProcess()) {
            this.router.handleEvent(message);
        } else {
            this.executor.execute(new MessageTask(this, message));
        }
    }

    @Override
    public void recordError(String category, String event, long timeStamp, Object[] data) {
        MetadataValidator.validate(data);
        Bundle bundle = new Bundle();
        bundle.putString(strings[21], category);
        bundle.putString(strings[17], event);
        bundle.putLong(strings[18], timeStamp);
        bundle.putInt(strings[20], this.pid);
        bundle.putSerializable(strings[19], data);
        Message message = Message.obtain();
        message.what = 3;
        message.setData(bundle);
        if (this.router.isServiceProcess()) {
            this.router.handleError(message);
        } else {
            this.executor.execute(new MessageTask(this, message));
        }
    }

    @Override
    public void setCallback(SlotListener callback) {
        this.listener = callback;
    }

    @Override
    public void resume() {
        Message message = Message.obtain();
        message.what = 4;
        message.arg1 = android.os.Process.myPid();
        // replyTo lets the service answer this message through the ReplyHandler.
        message.replyTo = replyMessenger;
        executor.execute(new MessageForwardTask(this, message));
    }

    @Override
    public void start() {
        Message message = Message.obtain();
        message.what = 5;
        message.arg1 = android.os.Process.myPid();
        executor.execute(new RetryMessageTask(this, message));
    }

    @Override
    public void stop() {
        // Only the first stop queues the shutdown message; later calls do nothing.
        if (this.closed) {
            return;
        }
        this.closed = true;
        Message message = Message.obtain();
        message.what = 6;
        this.executor.execute(new MessageTask(this, message));
    }

    /**
     * Example: service checksum 5, local 7 cancels any pending check for the level and schedules a
     * new one 2000 ms later, so repeated mismatches keep pushing it back; equal checksums cancel
     * and forget the pending check.
     */
    final void scheduleCheck(Message reply) {
        Bundle data = reply.getData();
        String levelId = data.getString(strings[6]);
        long msgChecksum = data.getLong(strings[7]);
        Level level = this.router.getLevel(levelId);
        Counter toCheck = level.getCounter();
        // Locking the counter keeps its refresh and read together, so another holder of the lock
        // cannot refresh it between the two steps.
        synchronized (toCheck) {
            toCheck.refresh();
            long myChecksum = toCheck.getValue();
            if (msgChecksum != myChecksum) {
                Future future = this.pendingFutures.get(levelId);
                if (future != null) {
                    // cancel(false) does not interrupt a check that is already running.
                    future.cancel(false);
                }
                this.pendingFutures.put(levelId, ThreadPools.scheduledExecutor.schedule(
                        new ChecksumTask(this, levelId, msgChecksum, myChecksum), 2000,
                        TimeUnit.MILLISECONDS));
            } else {
                Future future = this.pendingFutures.get(levelId);
                if (future != null) {
                    future.cancel(false);
                    this.pendingFutures.remove(levelId);
                }
            }
        }
    }

    private void handleResult(Message reply) {
        Bundle data = reply.getData();
        String levelId = data.getString(strings[5]);
        String name = data.getString(strings[4]);
        long remoteVersion = data.getLong(strings[2]);
        Object[] args = (Object[]) data.getSerializable(strings[1]);
        long localVersion = router.getLevel(levelId).versionOf(name, args);
        // The name held in strings[3] is never reported, even when versions differ.
        if (remoteVersion != localVersion && !name.equals(strings[3])) {
            // Format arguments, in order: name, level id, the args as text, remote version, local
            // version.
            String message = String.format(strings[0], name, levelId, Arrays.toString(args), remoteVersion, localVersion);
            Logger.warn(TAG, message);
            // The mismatch is also handed to the dispatcher as a ResultTask carrying both
            // versions.
            dispatcher.trackWithProperties(EventType.DEFAULT, new ResultTask(this, levelId, name, args, remoteVersion,
                    localVersion));
        }
    }

    // Lets other classes of the package hand a reply to the private handler
    static void deliverResult(ServiceClient client, Message message) {
        client.handleResult(message);
    }

    // XOR-decodes a string with a repeating five-character key
    private static String decode(String value) {
        char[] chars = value.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 23;
                    break;
                case 1:
                    key = 104;
                    break;
                case 2:
                    key = 74;
                    break;
                case 3:
                    key = 35;
                    break;
                default:
                    key = 100;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
        }
        return new String(chars).intern();
    }

    static {
        // Twenty-two entries, each decoded in place; the indexes, not the order of use, tie each
        // entry to its role.
        String[] stringArray = new String[]{"", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", ""};
        for (int index = 0; index < stringArray.length; index++) {
            stringArray[index] = decode(stringArray[index]);
        }
        strings = stringArray;
        TAG = ServiceClient.class.getSimpleName();
    }
}
