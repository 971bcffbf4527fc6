/*
 * Sets a user id and waits until it is stored. It then restarts the SDK against the same server
 * and checks that the new instance reads the id back and sends it with a tracked event. restart
 * and uploads come from TrackingTest, and await comes from SdkFixture.
 */
package com.apptimize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The user id is stored, sent with the uploads and read back after a restart. */
@RunWith(RobolectricTestRunner.class)
public class IdentityTest extends SdkFixture {
    @Test
    public void theUserIdIsSentAndKeptAcrossARestart() throws Exception {
        sdk.setUserId("alice");
        await(() -> "alice".equals(AppInfoHelper.readStoredString(RuntimeEnvironment.getApplication()))); // stored off the main thread
        TrackingTest.restart(server);
        await(() -> Apptimize.started); // the id took the blank key of the state cache's versions: the start waits for the response
        // Taken again from Apptimize after the restart rather than from the fixture's field.
        ApptimizeManager sdk = Apptimize.getInstance();
        assertEquals("alice", sdk.getUserId());
        sdk.trackEvent("back", FeatureType.ALWAYS_ENABLED, Collections.<String, Object>emptyMap());
        await(() -> TrackingTest.uploads(server).contains("back"));
        // Both the event's name and the user id must appear in the uploads.
        assertTrue(TrackingTest.uploads(server).contains("\"name\":\"back\"") && TrackingTest.uploads(server).contains("\"userId\":\"alice\""));
    }
}
