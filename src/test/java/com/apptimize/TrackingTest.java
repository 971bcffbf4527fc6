/*
 * Checks that tracked events, metrics and test results reach the server as POST bodies, and that
 * events kept after a failed upload are sent after a restart. The static helpers are also used by
 * other test classes: uploads gathers what was posted and restart imitates a new process. The
 * assertions search the joined POST text, so they check content, not how it was split into
 * requests.
 */
package com.apptimize;

import static org.junit.Assert.assertTrue;

import com.apptimize.stub.MetadataServer;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.List;
import java.util.Properties;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/** Events and metrics go through the engine, the EventBuffer and the SQLite store to the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class TrackingTest extends SdkFixture {
    static String uploads(MetadataServer to) {
        // Joins only the POST lines, each holding method, URI and body, into one string to search.
        return String.join("\n", to.received.stream().filter(r -> r.startsWith("POST")).toArray(String[]::new));
    }

    static void restart(MetadataServer to) throws Exception {
        restart(new ApptimizeOptions().setServerUrl(to.url()));
    }

    /** Stops the SDK and starts it again as a new process would, with nothing held in memory. */
    static void restart(ApptimizeOptions options) throws Exception {
        Apptimize.disable();
        // The user id sits in a static field; clearing it keeps the next setup from reusing the
        // one held in memory.
        UserIdProvider.userId = null;
        Apptimize.setup(RuntimeEnvironment.getApplication(), "app-key", options, new Properties());
    }

    @Test
    public void eventsAndMetricsReachTheStandIn() throws Exception {
        sdk.trackCount("opened");
        sdk.trackMetric("spent", 2);
        sdk.incrementMetric("spent", 1.5);
        sdk.trackEvent("tapped", FeatureType.ALWAYS_ENABLED, Collections.<String, Object>singletonMap("size", 3));
        // tapped is tracked last, so once it has been uploaded the test reads everything posted so
        // far.
        await(() -> uploads(server).contains("tapped"));
        String sent = uploads(server);
        // The metric is set to 2 and then incremented by 1.5, so the upload holds 3.5.
        assertTrue(sent, sent.contains("\"name\":\"opened\"") && sent.contains("{\"spent\":3.5}") && sent.contains("{\"size\":3}"));
    }

    @Test
    public void aTestThatRanIsUploadedInTheResults() throws Exception {
        sdk.runTest("checkout", new CodeBlockTestsTest.Checkout());
        await(() -> uploads(server).contains("ResultsEntry"));
        String sent = uploads(server);
        // The results list null before experiment 101, and the count of 1 is the single run above.
        assertTrue(sent, sent.contains("\"experiments\":[null,101]") && sent.contains("{\"count\":1,\"id\":101}"));
    }

    @Test
    public void aFailedUploadKeepsTheEventsForTheNextStart() throws Exception {
        Path file = Files.createTempFile("metadata", ".json");
        // An empty metadata document is enough because no request reaches this server.
        Files.writeString(file, "{}");
        MetadataServer down = new MetadataServer(file);
        down.close(); // gone before the start: no upload can reach it
        restart(down);
        EventUploader uploader = Apptimize.getInstance().getStore().uploader;
        Apptimize.getInstance().trackEvent("kept", FeatureType.ALWAYS_ENABLED, Collections.<String, Object>emptyMap());
        List<ShadowLog.LogItem> failures = ShadowLog.getLogsForTag(EventUploader.TAG);
        // the start's initialization entry and the event wait in the store
        await(() -> !failures.isEmpty() && uploader.countPendingEvents() >= 2);
        // Restarts against the working server; the events kept in SQLite during the failed run
        // must now be uploaded, which shows they outlived the process.
        restart(server);
        await(() -> uploads(server).contains("kept"));
    }
}
