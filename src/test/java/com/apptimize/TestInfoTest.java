/*
 * Drives one enrolment through the fixture's metadata and records the listener calls in order, in
 * a synchronized list because the processed call comes on another thread. It then checks the infos
 * and enrolments, and finally forces a refresh so the processed listener fires.
 */
package com.apptimize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Test infos, enrolments and the listeners, each called when its event happens. */
@RunWith(RobolectricTestRunner.class)
public class TestInfoTest extends SdkFixture {
    @Test
    public void enrolmentsInfosAndListeners() throws Exception {
        List<String> calls = Collections.synchronizedList(new ArrayList<>());
        sdk.addEnrollmentListener(info -> calls.add("enrolled"));
        sdk.addTestRunListener(info -> calls.add("test"));
        sdk.addExperimentRunListener(info -> calls.add("experiment"));
        // Only the second experiment, the one with banner and no id, is listed as an instant
        // update.
        assertTrue(sdk.getInstantUpdateInfos().keySet().equals(Collections.singleton("banner")));
        sdk.runTest("checkout", new CodeBlockTestsTest.Checkout());
        sdk.getVariable(new ApptimizeVar<>("greeting", String.class, null, ""));
        // enrolled once in experiment 101, in each of its tests and variables
        assertEquals(List.of("enrolled", "test", "experiment", "experiment"), calls);
        assertEquals(Set.of("checkout", "greeting", "retries", "theme"), sdk.getTestInfos().keySet());
        // Experiment 101 maps each of its test and variable names to its variant 1002.
        assertEquals(Map.of("checkout", 1002L, "greeting", 1002L, "retries", 1002L, "theme", 1002L), sdk.getEnrollments().get(101L));
        sdk.addProcessedListener(() -> calls.add("processed"));
        // Forces a refresh now instead of waiting for the scheduled one; the processed call
        // arrives asynchronously, hence the await.
        SessionManager.currentInstance().refreshScheduler.triggerNow();
        await(() -> calls.contains("processed"));
    }
}
