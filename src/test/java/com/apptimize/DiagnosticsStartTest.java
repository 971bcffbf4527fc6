/*
 * Runs every test with Config.debug set and resets the flag after the class, so the SDK behaves as
 * a debug build. One test sends each kind of Analytics entry and counts the FileNotFoundException
 * logs. The other puts an activity in front, then keeps the main thread busy until the watchdog
 * reports it.
 */
package com.apptimize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.util.Log;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** Through the start of a debug build: the analytics log and the main-thread watchdog. */
@RunWith(RobolectricTestRunner.class)
public class DiagnosticsStartTest extends SdkFixture {
    @BeforeClass
    public static void debugBuild() {
        Config.debug = true;
    }

    @AfterClass
    public static void releaseBuild() {
        Config.debug = false;
    }

    // With the blank file name opening the log fails; each entry logs that failure instead of throwing.
    @Test
    public void analyticsLogsTheBlankFileNameFailure() {
        Analytics.enable();
        Analytics.logMessage("m");
        Analytics.logField("f", null);
        Analytics.logObject("o", "v");
        Analytics.logList("l", Collections.<ExperimentGroup>emptyList());
        Analytics.close();
        int failures = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Analytics")) {
            if (item.throwable instanceof FileNotFoundException) {
                failures++;
            }
        }
        // Four logging calls and a close give three FileNotFoundException logs; other items under
        // the tag are not counted.
        assertEquals(3, failures);
        // No file is left behind in the app's files directory.
        assertEquals(0, RuntimeEnvironment.getApplication().getFilesDir().list().length);
    }

    // With an activity in front, a main thread blocked past the 5000 ms period is reported with the threads' traces via the EventTracker.
    @Test
    public void watchdogReportsABlockedMainThread() throws InterruptedException {
        Robolectric.buildActivity(Activity.class).setup(); // an activity in front starts the watchdog
        List<String> reports = new ArrayList<>();
        // The test's own sleeping blocks the main thread; it polls every 50 ms for up to 12 s,
        // beyond two 5000 ms periods, and keeps only INFO items.
        for (long end = System.currentTimeMillis() + 12000; reports.isEmpty() && System.currentTimeMillis() < end; ) {
            Thread.sleep(50);
            for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(StackTraceWatchdog.tag)) {
                if (item.type == Log.INFO) {
                    reports.add(item.msg);
                }
            }
        }
        // get(0) throws if no report came within the 12 s.
        String report = reports.get(0);
        // The report carries the blocked main thread's trace, which names this test method, and
        // the watchdog thread's own trace.
        assertTrue(report, report.contains("DiagnosticsStartTest.watchdogReportsABlockedMainThread"));
        assertTrue(report, report.contains("WatchdogThread.run"));
    }
}
