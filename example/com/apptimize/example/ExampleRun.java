/*
 * Drives ExampleActivity through Robolectric twice in one test, with a MetadataServer and a
 * DashboardStub as its servers. Each run builds the activity and polls in 10 ms steps, up to 500
 * tries, until these have arrived: the metadata, the tracked upload, the dashboard's answer and
 * the service's grant. It then prints the activity's log and SDK internals read by reflection.
 * Between the runs it waits for the attributes row to reach primary.db and calls
 * Apptimize.disable(), so the second setup builds a new manager over the same storage. None of the
 * waits fails the test: when one runs out, the run goes on.
 */
package com.apptimize.example;

import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.apptimize.Apptimize;
import com.apptimize.SessionManager;
import com.apptimize.stub.DashboardStub;
import com.apptimize.stub.MetadataServer;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Paths;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowProcess;

/**
 * Runs the example app twice under Robolectric against the stand-in serving example/metadata.json, and prints its log;
 * the second run, after the SDK was stopped, reads back the user id and attributes the first one stored.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleRun {
    /**
     * Static so that it survives between the two runApp calls; only the first run sets it.
     */
    private static Object broadcaster;

    @Test
    public void run() throws Exception {
        // a real pid: the SDK's service reads pid 0, Robolectric's default, as "no owner" of its slot
        ShadowProcess.setPid(4242);
        DashboardStub dashboard = new DashboardStub();
        // a command of a type the SDK does not know: it answers by asking for the next one
        dashboard.command(new JSONObject().put("", "unknown"));
        // The try block closes the server only after both runs and the dashboard's stop.
        try (MetadataServer server = new MetadataServer(Paths.get("example/metadata.json"))) {
            runApp(server, dashboard, "first run");
            // the attributes are saved two seconds after the change, into the settings table of primary.db
            SQLiteDatabase db = SQLiteDatabase.openDatabase(RuntimeEnvironment.getApplication().getDatabasePath("primary.db").getPath(),
                    null, SQLiteDatabase.OPEN_READONLY);
            // Gives up after 500 tries of 10 ms, about five seconds, whether or not a row
            // appeared.
            for (int i = 0; i < 500 && DatabaseUtils.queryNumEntries(db, "settings") == 0; i++) {
                Thread.sleep(10);
            }
            db.close();
            // Clears the static instance, so the next setup runs in full instead of returning
            // early.
            Apptimize.disable();
            runApp(server, dashboard, "second run");
            dashboard.stop();
        }
    }

    private static void runApp(MetadataServer server, DashboardStub dashboard, String run) throws Exception {
        server.received.clear();
        ShadowLog.clear();
        // create() runs onCreate, which calls Apptimize.setup with the two addresses from the
        // intent.
        ActivityController<ExampleActivity> app = Robolectric.buildActivity(ExampleActivity.class,
                new Intent().putExtra("serverUrl", server.url()).putExtra("dashboardUrl", dashboard.url())).create();
        // the metadata arrives in the background; the app uses it from its first resume on
        for (int i = 0; i < 500 && Apptimize.getInstance().getInstantUpdateInfos().isEmpty(); i++) {
            Thread.sleep(10);
        }
        // resume() runs onResume, where every logged SDK call is made.
        app.start().resume();
        for (int i = 0; i < 500 && server.received.stream().noneMatch(r -> r.contains("checkoutShown")); i++) {
            Thread.sleep(10);
        }
        for (int i = 0; i < 500 && !dashboard.received.contains("{}"); i++) {
            Thread.sleep(10);
        }
        // the SDK's own service client: bound and registered at the start, then answered its acquire of the slot
        Object provider = Apptimize.getInstance().getConfig();
        for (int i = 0; i < 500 && read(provider, "granted") == null; i++) {
            // Runs what is queued on Robolectric's main looper between the sleeps, including the
            // replay tasks that ActivityTracker posts there.
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(ExampleActivity.TAG)) {
            System.out.println("[example, " + run + "] " + item.msg);
        }
        // the service's side: the broadcaster of the SDK that the service was first bound with, which stays while it is bound
        if (broadcaster == null) {
            broadcaster = read(Apptimize.getInstance(), "broadcaster");
        }
        // isActive is looked up on the provider's own class and made accessible, because it is not
        // public.
        Method isActive = provider.getClass().getDeclaredMethod("isActive");
        isActive.setAccessible(true);
        System.out.println("[example, " + run + "] the SDK's service client registered with the service (its clients' pids: "
                + read(broadcaster, "pids") + "), was granted the slot (held by pid " + read(broadcaster, "currentOwner")
                + ") and this process is active: " + isActive.invoke(provider));
        System.out.println("[example, " + run + "] the session refreshes every " + SessionManager.currentInstance().getExpiry()
                + " ms (the downloaded settings' interval; the default is 600000)");
        // the SDK's log of a name that two experiments define (its message is the name after a blank text)
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("TrackingVisitor")) {
            System.out.println("[example, " + run + "] the SDK logged a conflict: " + item.msg);
        }
    }

    // reads a member of the SDK's own objects, which are not public
    private static Object read(Object owner, String name) throws ReflectiveOperationException {
        // getDeclaredField only finds fields declared by the runtime class itself, so a field
        // inherited from a superclass throws NoSuchFieldException.
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }
}
