/*
 * Drives activities through Robolectric with the SDK set up against a closed metadata server and a
 * dashboard stub, then checks what the lifecycle callbacks and method hooks do to the SDK's state.
 * start sets the SDK up over a Screen that is already running, and activityCount reads
 * ConfigManager's private counter from the store. The tests cover the count and the event sender
 * across pause, resume and stop, the release of matchers on destroy, and click and dialog hooks
 * reaching the view manager. After every test, stop turns the SDK off and stops the dashboard
 * stub.
 */
package com.apptimize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.apptimize.stub.DashboardStub;
import com.apptimize.stub.MetadataServer;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.List;
import java.util.Properties;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class ActivityLifecycleTest {
    /**
     * A minimal activity whose only view is a Button, kept in a field so the click test can hand
     * that exact view to the hook.
     */
    public static class Screen extends Activity {
        Button button;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            button = new Button(this);
            setContentView(button);
        }
    }

    /** Sets the SDK up in its onCreate, as the example app does. */
    public static class SetUpScreen extends Activity {
        /**
         * Static because the framework, not the test, creates the activity and calls onCreate; a
         * test must set it before building SetUpScreen.
         */
        static ApptimizeOptions options;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            try {
                Apptimize.setup(this, "key", options, new Properties());
            } catch (MalformedURLException e) {
                // Wrapped because setup declares MalformedURLException, which an onCreate override
                // cannot throw.
                throw new IllegalArgumentException(e);
            }
        }
    }

    private final MetadataServer metadata;
    // answers with no command: a command's end would refresh the views at any moment, dropping the tasks posted until then
    private final DashboardStub dashboard = new DashboardStub();

    /**
     * The temporary file holds only an empty JSON object, so the server never has experiments to
     * serve.
     */
    public ActivityLifecycleTest() throws Exception {
        Path file = Files.createTempFile("metadata", ".json");
        Files.write(file, "{}".getBytes());
        metadata = new MetadataServer(file);
        // gone before the start: no metadata arrives to change the experiments while a test counts their changes
        metadata.close();
    }

    @After
    public void stop() {
        // Runs after every test, whether it passed or failed.
        Apptimize.disable();
        dashboard.stop();
    }

    private ActivityController<Screen> start() throws Exception {
        // setup() takes the activity through create, start and resume before the SDK exists, so
        // the SDK meets an activity that is already running; idling the main looper then runs
        // whatever the setup left queued.
        ActivityController<Screen> controller = Robolectric.buildActivity(Screen.class).setup();
        Apptimize.setup(controller.get(), "key", new ApptimizeOptions().setServerUrl(metadata.url())
                .setDashboardUrl(dashboard.url()), new Properties());
        ShadowLooper.idleMainLooper();
        return controller;
    }

    private static int activityCount() throws Exception {
        // The counter is a private field of ConfigManager, so it is read by reflection from the
        // store instance, which must therefore be a ConfigManager.
        Field count = ConfigManager.class.getDeclaredField("activityCount");
        count.setAccessible(true);
        return count.getInt(Apptimize.getInstance().getStore());
    }

    @Test
    public void pauseAndResumeCountTheActivityAndReachTheViewManager() throws Exception {
        ActivityController<Screen> controller = start();
        // the running activity is replayed as created and resumed
        assertEquals(1, activityCount());
        View decor = controller.get().getWindow().getDecorView();
        assertNotNull(Apptimize.viewManager.viewTracker.findWrapper(decor));
        assertTrue(Apptimize.getInstance().getEventSender().isStarted());

        // Pause and resume each move the count by one, and the event sender stops and starts with
        // them.
        controller.pause();
        assertEquals(0, activityCount());
        assertFalse(Apptimize.getInstance().getEventSender().isStarted());
        controller.resume();
        assertEquals(1, activityCount());
        assertTrue(Apptimize.getInstance().getEventSender().isStarted());
        // its start was never counted, so neither is its stop
        controller.pause().stop();
        assertEquals(0, activityCount());
    }

    @Test
    public void anActivitySettingTheSdkUpInItsOnCreateCountsOnceAndBackTo0() throws Exception {
        // A snapshot of the watchdog threads alive before this test, so the one this setup starts
        // can be picked out later.
        List<Thread> earlier = DiagnosticsTest.watchdogThreads(Collections.<Thread>emptyList());
        SetUpScreen.options = new ApptimizeOptions().setServerUrl(metadata.url()).setDashboardUrl(dashboard.url());
        ActivityController<SetUpScreen> controller = Robolectric.buildActivity(SetUpScreen.class).setup();
        ShadowLooper.idleMainLooper();
        // started and resumed by the framework; the replayed resume is not counted again
        assertEquals(2, activityCount());
        // The first watchdog thread missing from the snapshot is the one this setup started; once
        // the count is back to 0 it has to end within 2 s.
        Thread watchdog = DiagnosticsTest.watchdogThreads(earlier).get(0);
        controller.pause().stop();
        assertEquals(0, activityCount());
        watchdog.join(2000);
        assertFalse(watchdog.isAlive());
    }

    @Test
    public void aStoppedAndDestroyedActivityReleasesItsMatchers() throws Exception {
        // A one-element array, so the lambda can change the count it captures.
        int[] changes = new int[1];
        ActivityController<Screen> first = start();
        // Added after the first activity's setup, so only changes made afterwards are counted.
        Apptimize.getInstance().getStore().addListener(() -> changes[0]++);
        first.pause().stop().destroy();
        // the same class's variants are activated anew only because the first activity let them go
        Robolectric.buildActivity(Screen.class).setup();
        ShadowLooper.idleMainLooper();
        assertEquals(1, changes[0]);
    }

    @Test
    public void clickAndDialogHooksReachTheirListeners() throws Exception {
        Screen screen = start().get();
        // each click hook whose tracker does not know the view says so; the current tracker knows the button
        MethodHooks.invoked(View.class.getMethod("performClick"), new Button(screen));
        // Each tracker that does not know the view logs once under ClickTracker.TAG, so the logs
        // from an unknown button give the number of trackers.
        int trackers = ShadowLog.getLogsForTag(ClickTracker.TAG).size();
        MethodHooks.invoked(View.class.getMethod("performClick"), screen.button);
        // The known button adds one log fewer than the trackers; for example, with 3 trackers the
        // first call logs 3 and the second 2, so 5 = 2 * 3 - 1 in total.
        assertEquals(2 * trackers - 1, ShadowLog.getLogsForTag(ClickTracker.TAG).size());
        ShadowLooper.idleMainLooper();

        Dialog dialog = new Dialog(screen);
        ValueWrapper value = new ValueWrapper(dialog);
        // Binding the dialog's wrapper to the button puts it into the view cache once the looper
        // has run; the dismiss hook must take it out again.
        Apptimize.viewManager.trackBindingView(value, screen.button);
        ShadowLooper.idleMainLooper();
        assertNotNull(Apptimize.viewManager.viewCache.getWrapper(value));
        MethodHooks.invoked(Dialog.class.getMethod("dismiss"), dialog);
        ShadowLooper.idleMainLooper();
        assertNull(Apptimize.viewManager.viewCache.getWrapper(value));
    }

    @Test
    public void aDialogShownAndDismissedReachesTheViewManagerThroughTheHooks() throws Exception {
        Screen screen = start().get();
        int[] changes = new int[1];
        Apptimize.getInstance().getStore().addListener(() -> changes[0]++);
        Dialog dialog = new Dialog(screen);
        Method show = Dialog.class.getMethod("show");
        MethodHooks.invoked(show, dialog);
        ShadowLooper.idleMainLooper();
        assertNotNull(Apptimize.viewManager.objectCache.getWrapper(dialog));
        // The first show records the dialog as visible before leaving.
        assertTrue(Apptimize.viewManager.wasVisibleStateBeforeLeave.get(dialog));
        // shown again, its variants become active; only a dismissal in between lets a third show activate them anew
        MethodHooks.invoked(show, dialog);
        MethodHooks.invoked(Dialog.class.getMethod("dismiss"), dialog);
        MethodHooks.invoked(show, dialog);
        // Changes are counted from before the first show, and no looper idling follows the later
        // calls, so both counted changes arrive within the hook calls themselves.
        assertEquals(2, changes[0]);
    }
}
