/*
 * Reads ApptimizeVar values through the fixture's SDK, whose metadata defines greeting, retries
 * and theme; each var names its type, an optional subtype and a default. A type or subtype
 * mismatch gives the default and is uploaded as a type_mismatch event, which the await finds by
 * flushing the store and reading the server's uploads.
 */
package com.apptimize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** getVariable gives the metadata's value, or the default when it is absent or of another type. */
@RunWith(RobolectricTestRunner.class)
public class DynamicVariablesTest extends SdkFixture {
    @Test
    public void variablesComeFromTheMetadata() {
        assertEquals("Hi", sdk.getVariable(new ApptimizeVar<>("greeting", String.class, null, "hello")));
        assertEquals(Integer.valueOf(5), sdk.getVariable(new ApptimizeVar<>("retries", Integer.class, null, 1)));
        assertEquals("dark", sdk.getVariable(new ApptimizeVar<>("theme", String.class, "color", "light")));
        assertEquals("hello", sdk.getVariable(new ApptimizeVar<>("absent", String.class, null, "hello")));
    }

    @Test
    public void aTypeMismatchGivesTheDefaultAndIsTracked() throws Exception {
        assertEquals("none", sdk.getVariable(new ApptimizeVar<>("retries", String.class, null, "none")));
        // theme is stored with subtype color, so asking for size mismatches.
        assertEquals("light", sdk.getVariable(new ApptimizeVar<>("theme", String.class, "size", "light")));
        assertEquals("light", sdk.getVariable(new ApptimizeVar<>("greeting", String.class, "color", "light")));
        await(() -> {
            sdk.getStore().flush();
            return TrackingTest.uploads(server).contains("type_mismatch");
        });
        // Reading variables, even mismatched ones, adds no test infos.
        assertTrue(sdk.getTestInfos().isEmpty());
    }
}
