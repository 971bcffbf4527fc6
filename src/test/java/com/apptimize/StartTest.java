/*
 * Asserts only on outside effects of the fixture's start: requests received, database files and
 * live threads.
 */
package com.apptimize;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The start on the facade creates the stores, runs the scheduler thread and fetches the metadata from the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class StartTest extends SdkFixture {
    @Test
    public void startCreatesTheStoresAndFetchesTheMetadata() {
        Context app = sdk.getContext();
        // No await is needed here because SdkFixture.start already waited until the metadata was
        // applied, which takes the GET.
        assertTrue(server.received.stream().anyMatch(r -> r.startsWith("GET /")));
        assertTrue(app.getDatabasePath("primary.db").exists() && app.getDatabasePath("secondary.db").exists());
        assertNotNull(sdk.getDeviceId());
        // The scheduler thread is found by name, TaskScheduler's simple class name, among all live
        // threads.
        assertTrue(Thread.getAllStackTraces().keySet().stream().anyMatch(t -> t.getName().equals(TaskScheduler.class.getSimpleName())));
    }
}
