/*
 * Checks how the downloaded metadata document becomes the ExperimentManager's settings: tests with
 * their experiment and variant ids, plain and subtyped variables, a variable that two experiments
 * define, and the session settings. Three tests write their own document to a temporary file and
 * restart the SDK against a MetadataServer that serves it, closing the server when done. The last
 * test drives ResponseParser.walk directly with a visitor and a SessionHolder.
 */
package com.apptimize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.apptimize.stub.MetadataServer;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** The stand-in's document, downloaded at the start, becomes the engine's tests, variables and settings. */
@RunWith(RobolectricTestRunner.class)
public class MetadataTest extends SdkFixture {
    @Test
    public void theDownloadedDocumentFillsTheEngine() {
        ExperimentManager engine = sdk.getStore();
        TestSetting test = (TestSetting) engine.getVariable("checkout");
        assertEquals("variant1", test.getMethodName());
        assertEquals(Long.valueOf(101), test.experimentId);
        assertEquals(Long.valueOf(1002), test.variantId);
        assertEquals(5, engine.getVariable("retries").getValue());
        assertEquals("color", ((StringSettingValue) engine.getVariable("theme")).getSubtype());
        // banner belongs to no experiment, so its experimentId is null.
        assertNull(engine.getVariable("banner").experimentId);
    }

    @Test
    public void aNameThatTwoExperimentsDefineIsAConflictAndAnswersFromOne() throws Exception {
        Path file = Files.createTempFile("metadata", ".json");
        // Experiment 1 gives size the value 1 and experiment 2 gives it 2.
        Files.writeString(file, "{\"\": [\"\"], \"experiments\": [{\"id\": 1, \"variables\": {\"size\": {\"value\": 1}}},"
                + " {\"id\": 2, \"variables\": {\"size\": {\"value\": 2}}}]}");
        try (MetadataServer conflicting = new MetadataServer(file)) {
            TrackingTest.restart(conflicting);
            ExperimentManager engine = Apptimize.getInstance().getStore();
            // Waits because the document arrives only after the restart's download.
            await(() -> engine.getVariable("size") != null);
            // Of the two values, the engine answers with experiment 2's.
            assertEquals(2, engine.getVariable("size").getValue());
            // The first tracking log names the variable in conflict.
            assertEquals("size", ShadowLog.getLogsForTag(LogCategory.TRACKING).get(0).msg);
            await(() -> TrackingTest.uploads(conflicting).contains("\"name\":\"conflict\""));
        }
    }

    @Test
    public void downloadedSettingsSetTheSessionsInterval() throws Exception {
        Path file = Files.createTempFile("metadata", ".json");
        Files.writeString(file, "{\"\": [\"\"], \"settings\": {\"\": 4000}}");
        try (MetadataServer faster = new MetadataServer(file)) {
            TrackingTest.restart(faster);
            // The session expiry takes the 4000 from the downloaded settings once the download has
            // been applied.
            await(() -> SessionManager.currentInstance().getExpiry() == 4000);
            // These settings carry no event names, so getEventNames gives null.
            assertNull(Apptimize.getInstance().getStore().getSettings().getEventNames());
        }
    }

    @Test
    public void theWalkNamesTheEnclosingExperimentAndSkipsOneThatAnswersFalse() throws Exception {
        ResponseParser parser = ResponseParser.fromJson(new JSONObject("{'experiments': [{'id': 1, 'tests': {'t': 'v'},"
                + " 'group': {'': []}, 'conditions': {'event': 1, 'attribute': 1, 'segment': 1, 'view': 's', 'custom': 1}},"
                + " {'id': 2, 'variables': {'x': {'value': 1}}}]}"), null);
        SessionHolder session = new SessionHolder();
        List<String> visited = new ArrayList<>();
        // Each visit's return decides whether the walk goes into that element; experiment 2
        // answers false, so its variable x is never reached.
        parser.walk(new DefaultVisitor() {
            @Override
            public boolean visit(Experiment experiment) {
                visited.add("experiment " + experiment.getId());
                return experiment.getId() == 1;
            }

            @Override
            public boolean visit(BuildFlags flags) {
                // session.getExperiment() gives the experiment being walked, which these visits
                // put in front of flags and view conditions.
                return visited.add(session.getExperiment().getId() + " " + flags.getClass().getSimpleName());
            }

            @Override
            public boolean visit(ViewCondition view) {
                return visited.add(session.getExperiment().getId() + " view " + view.getStyle());
            }

            @Override
            public boolean visit(CustomCondition custom) {
                return visited.add("custom");
            }
        }, session);
        // Experiment 1, then its build flags, its view condition with style s and its custom
        // condition, then experiment 2 and nothing inside it; the event, attribute and segment
        // conditions go to DefaultVisitor's own visits.
        assertEquals(List.of("experiment 1", "1 ScopedFlag", "1 GroupFlag", "1 view s", "custom", "experiment 2"), visited);
        // The session holds no experiment once the walk is over.
        assertNull(session.getExperiment());
    }
}
