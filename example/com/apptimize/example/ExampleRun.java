package com.apptimize.example;

import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.apptimize.Apptimize;
import com.apptimize.SessionManager;
import com.apptimize.stub.DashboardStub;
import com.apptimize.stub.MetadataServer;
import com.apptimize.stub.ServiceHost;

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

/**
 * Runs the example app twice under Robolectric against the stand-in serving example/metadata.json, and prints its log;
 * the second run, after the SDK was stopped, reads back the user id and attributes the first one stored.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleRun {
    @Test
    public void run() throws Exception {
        ServiceHost.install(RuntimeEnvironment.getApplication());
        DashboardStub dashboard = new DashboardStub();
        // a command of a type the SDK does not know: it answers by asking for the next one
        dashboard.command(new JSONObject().put("", "unknown"));
        try (MetadataServer server = new MetadataServer(Paths.get("example/metadata.json"))) {
            runApp(server, dashboard, "first run");
            // the attributes are saved two seconds after the change, into the settings table of primary.db
            SQLiteDatabase db = SQLiteDatabase.openDatabase(RuntimeEnvironment.getApplication().getDatabasePath("primary.db").getPath(),
                    null, SQLiteDatabase.OPEN_READONLY);
            for (int i = 0; i < 500 && DatabaseUtils.queryNumEntries(db, "settings") == 0; i++) {
                Thread.sleep(10);
            }
            db.close();
            Apptimize.disable();
            runApp(server, dashboard, "second run");
            dashboard.stop();
        }
    }

    private static void runApp(MetadataServer server, DashboardStub dashboard, String run) throws Exception {
        server.received.clear();
        ShadowLog.clear();
        ActivityController<ExampleActivity> app = Robolectric.buildActivity(ExampleActivity.class,
                new Intent().putExtra("serverUrl", server.url()).putExtra("dashboardUrl", dashboard.url())).create();
        // the metadata arrives in the background; the app uses it from its first resume on
        for (int i = 0; i < 500 && Apptimize.getInstance().getInstantUpdateInfos().isEmpty(); i++) {
            Thread.sleep(10);
        }
        app.start().resume();
        for (int i = 0; i < 500 && server.received.stream().noneMatch(r -> r.contains("checkoutShown")); i++) {
            Thread.sleep(10);
        }
        for (int i = 0; i < 500 && !dashboard.received.contains("{}"); i++) {
            Thread.sleep(10);
        }
        for (int i = 0; i < 500 && ShadowLog.getLogsForTag(ExampleActivity.TAG).stream().noneMatch(l -> l.msg.contains("broadcast")); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(ExampleActivity.TAG)) {
            System.out.println("[example, " + run + "] " + item.msg);
        }
        System.out.println("[example, " + run + "] the session refreshes every " + SessionManager.currentInstance().getExpiry()
                + " ms (the downloaded settings' interval; the default is 600000)");
        // the SDK's log of a name that two experiments define (its message is the name after a blank text)
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("TrackingVisitor")) {
            System.out.println("[example, " + run + "] the SDK logged a conflict: " + item.msg);
        }
    }
}
