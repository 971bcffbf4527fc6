/*
 * Checks what outlives a restart. A setting written through the facade must appear as one row in
 * the SQLite settings table and come back after TrackingTest.restart. A malformed stored row must
 * be dropped and logged. A disabled state cache kept in preferences must leave Apptimize.started
 * false until updateVersions lists the app key.
 */
package com.apptimize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.DatabaseUtils;

import com.apptimize.stub.MetadataServer;

import java.nio.file.Files;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/** Settings are saved on their trigger and loaded at the next start; a disabled state cache holds the start back. */
@RunWith(RobolectricTestRunner.class)
public class PersistenceTest extends SdkFixture {
    @Test
    public void settingsSurviveARestart() throws Exception {
        sdk.setAttribute(AttributeScope.DEFAULT, "plan", "gold");
        // Saving happens off the calling thread, so the test polls the settings table until its
        // one row exists; restarting earlier could start from an empty table.
        await(() -> DatabaseUtils.queryNumEntries(sdk.getStore().uploader.store.open().getReadableDatabase(), "settings") == 1);
        TrackingTest.restart(server);
        assertEquals("gold", Apptimize.getInstance().getAttribute("plan"));
    }

    @Test
    public void aStoredSettingThatDoesNotParseIsSkippedWithAWarning() throws Exception {
        // The row goes into the store directly rather than through setAttribute, so the next start
        // reads text that is not JSON.
        EventWriter writer = sdk.getStore().uploader.store.open().beginWrite();
        writer.putValue("attributes", "{not json");
        writer.commit();
        writer.finish();
        TrackingTest.restart(server);
        assertTrue(Apptimize.getInstance().getAttributes(AttributeScope.DEFAULT).isEmpty());
        // The warning is found under SettingsStore's simple class name, which serves as the log
        // tag.
        assertFalse(ShadowLog.getLogsForTag(SettingsStore.class.getSimpleName()).isEmpty());
    }

    // A stored disabled state holds the start back (Apptimize.c() not run) until updateVersions enables it; the enable is kept.
    @Test
    public void aDisabledStateCacheHoldsTheStartBackUntilItIsEnabled() throws Exception {
        // This server is closed at once, so no request to it can succeed and the start depends
        // only on the stored state cache.
        MetadataServer down = new MetadataServer(Files.createTempFile("metadata", ".json"));
        down.close();
        // Stores an empty version list under the blank preference key, which the state cache reads
        // as disabled.
        PreferenceStore.getInstance().putString(RuntimeEnvironment.getApplication(), "", "[]");
        TrackingTest.restart(down);
        assertFalse(Apptimize.started);
        // Listing the app key under the blank key enables the cache, and that runs the start it
        // held back.
        SessionManager.currentInstance().stateCache.updateVersions(new JSONObject().put("", new JSONArray().put(MapUtils.getAppKey())));
        assertTrue(Apptimize.started);
        // The second restart shows the enabled state was stored and not only held in memory.
        TrackingTest.restart(down);
        assertTrue(Apptimize.started);
    }
}
