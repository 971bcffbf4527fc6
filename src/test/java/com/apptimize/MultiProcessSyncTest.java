/*
 * Tests the messages between the start's ServiceClient and ApptimizeService, both running inside
 * the test. inAppProcess names this process as a ":app" one with pid 100, lists pids 0 to 2 as
 * running, and queues each slot answer that the client's callback gives. until idles the main
 * looper on every poll so the handlers of the service, the client and any extra Messenger can run.
 * The tests cover a granted acquire, data and change broadcasts, a client registered by hand, a
 * start that could not bind, and whether a start stays active depending on who holds the slot.
 */
package com.apptimize;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import com.apptimize.stub.ServiceHost;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.function.BooleanSupplier;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.util.ReflectionHelpers;

/**
 * The ServiceClient that the start made, here in one of the app's other processes (pid 0), talks to
 * ApptimizeService, which Robolectric binds for real; the broadcaster behind it sees itself as pid 100.
 */
@RunWith(RobolectricTestRunner.class)
public class MultiProcessSyncTest extends SdkFixture {
    private final Application app = RuntimeEnvironment.getApplication();
    private final BlockingQueue<String> answers = new LinkedBlockingQueue<>();
    private ServiceClient client;

    @Before
    public void inAppProcess() {
        ServiceHost.answerBlankServiceName(app);
        ShadowApplication.setProcessName(app.getPackageName() + ":app");
        ShadowProcess.setPid(100);
        List<ActivityManager.RunningAppProcessInfo> running = new ArrayList<>();
        // Pids 0, 1 and 2 are listed as running; registerLateClient speaks as pid 2.
        for (int pid = 0; pid < 3; pid++) {
            running.add(new ActivityManager.RunningAppProcessInfo("", pid, null));
        }
        shadowOf(app.getSystemService(ActivityManager.class)).setProcesses(running);
        client = Apptimize.serviceClient;
        // start answers "granted" and stop answers "refused"; the queue keeps them in order for
        // answer().
        client.setCallback(new SlotListener() {
            public void start() { answers.add("granted"); }
            public void stop() { answers.add("refused"); }
        });
    }

    private static void until(BooleanSupplier condition) throws InterruptedException {
        // Idles inside every poll because replies are handled on the main looper, which has to be
        // idled for the handlers to run.
        await(() -> {
            ShadowLooper.idleMainLooper();
            return condition.getAsBoolean();
        });
    }

    /**
     * Takes the oldest queued answer, so each call uses up one.
     */
    private String answer() throws InterruptedException {
        until(() -> !answers.isEmpty());
        return answers.poll();
    }

    @Test
    public void messagesTravelBothWaysThroughTheBoundService() throws Exception {
        client.resume(); // acquire, once the start's client is bound and registered: granted
        assertEquals("granted", answer());
        // sync: the service selected 5 where the client reports 0 (the blank keys leave one value in the bundle)
        Object[] args = {"a", 1};
        sdk.getConfig().get(null).record(null, 5, args);
        client.logEvent("", "", 0, args);
        // Waits until the broadcaster has logged while handling the sync.
        until(() -> !ShadowLog.getLogsForTag(MessengerBroadcaster.class.getSimpleName()).isEmpty());
        // a change broadcast reaches the client, whose own count disagrees: it checks again after 2 s and warns
        sdk.broadcaster.notifyChanged("", 7);
        until(() -> ShadowLog.getLogsForTag(ServiceClient.TAG).stream().anyMatch(log -> log.msg.contains(": 7 != ")));
        client.stop(); // the service suspends and tells its clients: the SDK turns off here
        until(() -> Apptimize.getInstance() == null);
    }

    // Binds to the service as one more process (pid 2) and registers a Messenger that keeps what it receives.
    private List<Message> registerLateClient() throws Exception {
        // Filled by the handler on the main looper, so it grows only while until idles.
        List<Message> replies = new ArrayList<>();
        // A one-element array so the connection callback can hand out the Messenger.
        Messenger[] service = new Messenger[1];
        app.bindService(new Intent(app, ApptimizeService.class), new ServiceConnection() {
            public void onServiceConnected(ComponentName name, IBinder binder) { service[0] = new Messenger(binder); }
            public void onServiceDisconnected(ComponentName name) {}
        }, Context.BIND_AUTO_CREATE);
        until(() -> service[0] != null);
        Bundle data = new Bundle();
        data.putInt("", 2);
        Message message = Message.obtain(null, 2);
        // Message.obtain copies the reply, since the Message a handler receives is recycled once
        // its callback returns.
        message.replyTo = new Messenger(new Handler(Looper.getMainLooper(), reply -> replies.add(Message.obtain(reply))));
        message.setData(data);
        service[0].send(message);
        return replies;
    }

    @Test
    public void aLateClientReceivesThePendingDataOrTheSuspension() throws Exception {
        Object[] args = {"data"};
        // Recorded before the acquire, so the data is still pending when the late client
        // registers.
        client.recordError("", "", 0, args);
        client.resume();
        assertEquals("granted", answer());
        List<Message> replies = registerLateClient();
        until(() -> replies.size() == 2);
        assertEquals(4, replies.get(0).what);
        assertEquals(2, replies.get(1).what);
        // The second reply carries exactly the args recorded before the acquire.
        assertArrayEquals(args, (Object[]) replies.get(1).getData().getSerializable(""));

        client.stop();
        until(() -> Apptimize.getInstance() == null);
        List<Message> afterStop = registerLateClient();
        until(() -> afterStop.size() == 2);
        assertEquals(4, afterStop.get(0).what);
        // After the stop the second reply has what 5 instead of the data, the suspension named in
        // the test's title.
        assertEquals(5, afterStop.get(1).what);
    }

    // A start that cannot bind the service goes on: its client binds again for the next message.
    @Test
    public void aClientThatCouldNotBindSendsItsNextMessage() throws Exception {
        // The fixture's SDK is turned off so that this test's start is the one that meets the
        // unbindable service.
        Apptimize.disable();
        ComponentName service = new ComponentName(app, ApptimizeService.class);
        shadowOf(app).declareComponentUnbindable(service);
        int binds = shadowOf(app).getBoundServiceConnections().size();
        start(); // its acquire finds the service unbindable
        until(() -> shadowOf(app).getBoundServiceConnections().size() > binds);
        // Empties Robolectric's private unbindableComponents list through reflection, so the
        // service can be bound again.
        ReflectionHelpers.<List<ComponentName>>getField(Shadow.extract(ShadowInstrumentation.getInstrumentation()), "unbindableComponents").clear();
        // Runs the process setup again so that client refers to the new start's ServiceClient and
        // its callback is set.
        inAppProcess();
        client.resume();
        assertEquals("granted", answer());
    }

    // The start's acquire decides whether this process does the SDK's work (under Robolectric pid 0 reads as no owner).
    @Test
    public void aStartIsActiveOnlyWhenTheServiceGrantsItTheSlot() throws Exception {
        Apptimize.disable();
        ShadowProcess.setPid(11);
        ShadowApplication.setProcessName(app.getPackageName()); // the main process: active until the answer comes
        start();
        // The service's Messenger, taken from the SDK, so the test can send slot messages as
        // another pid.
        Messenger service = sdk.getMessenger();
        Message hold = Message.obtain(null, 4, 12, 0); // pid 12 takes the slot before this start's acquire arrives
        hold.replyTo = new Messenger(new Handler(Looper.getMainLooper()));
        service.send(hold);
        until(() -> !sdk.getConfig().isActive());

        service.send(Message.obtain(null, 5, 12, 0)); // pid 12 gives it back
        Apptimize.disable();
        ShadowApplication.setProcessName(app.getPackageName() + ":app"); // another process: inactive until the answer
        start();
        // The new start becomes active once the service grants it the slot that pid 12 gave back.
        until(() -> sdk.getConfig().isActive());
    }
}
