package com.apptimize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J7: test infos, enrolments and the listeners, each called when its event happens. */
@RunWith(RobolectricTestRunner.class)
public class TestInfoTest extends SdkFixture {
    @Test
    public void enrolmentsInfosAndListeners() throws Exception {
        List<String> calls = Collections.synchronizedList(new ArrayList<>());
        sdk.addEnrollmentListener(info -> calls.add("enrolled"));
        sdk.addTestRunListener(info -> calls.add("test"));
        sdk.addExperimentRunListener(info -> calls.add("experiment"));
        assertTrue(sdk.getInstantUpdateInfos().keySet().equals(Collections.singleton("banner")));
        sdk.runTest("checkout", new CodeBlockTestsTest.Checkout());
        sdk.getVariable(new ApptimizeVar<>("greeting", String.class, null, ""));
        assertEquals(List.of("enrolled", "test", "experiment", "enrolled", "experiment"), calls);
        assertEquals(2, sdk.getTestInfos().size());
        assertEquals(Long.valueOf(1002), sdk.getEnrollments().get(101L).values().iterator().next());
        sdk.addProcessedListener(() -> calls.add("processed"));
        SessionManager.currentInstance().refreshScheduler.triggerNow();
        await(() -> calls.contains("processed"));
    }
}
