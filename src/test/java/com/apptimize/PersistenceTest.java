package com.apptimize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.DatabaseUtils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/** J10: settings are saved on their trigger and loaded at the next start; the state cache's versions enable the SDK. */
@RunWith(RobolectricTestRunner.class)
public class PersistenceTest extends SdkFixture {
    @Test
    public void settingsSurviveARestart() throws Exception {
        sdk.setAttribute(AttributeScope.DEFAULT, "plan", "gold");
        await(() -> DatabaseUtils.queryNumEntries(sdk.getStore().uploader.store.open().getReadableDatabase(), "settings") == 1);
        TrackingTest.restart(server);
        assertEquals("gold", Apptimize.getInstance().getAttribute("plan"));
    }

    @Test
    public void aStoredSettingThatDoesNotParseIsSkippedWithAWarning() throws Exception {
        EventWriter writer = sdk.getStore().uploader.store.open().beginWrite();
        writer.putValue("attributes", "{not json");
        writer.commit();
        writer.finish();
        TrackingTest.restart(server);
        assertTrue(Apptimize.getInstance().getAttributes(AttributeScope.DEFAULT).isEmpty());
        assertFalse(ShadowLog.getLogsForTag(SettingsStore.class.getSimpleName()).isEmpty());
    }

    @Test
    public void aDisabledStateCacheWaitsForItsVersionsAndKeepsThem() throws Exception {
        StateCache cache = new StateCache(RuntimeEnvironment.getApplication(), new CoreProvider().getValue(), false, true);
        assertTrue(cache.isDisabled());
        JSONObject versions = new JSONObject().put("", new JSONArray().put(MapUtils.getAppKey()));
        GuardedTask guard = new GuardedTask(cache, new ActivityEventListener() {
            public void onEvent() {
                cache.updateVersions(versions);
            }

            public void onActivityEvent(android.app.Activity activity) {
            }
        });
        guard.onEvent();
        assertTrue(cache.isEnabled());
        assertTrue(new StateCache(RuntimeEnvironment.getApplication(), new CoreProvider().getValue(), false, true).isEnabled());
    }
}
