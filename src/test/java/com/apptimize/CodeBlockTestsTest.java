/*
 * Checks which method runTest and runNamedTest call on an ApptimizeTest subclass for "checkout",
 * which the fixture's metadata assigns to variant1. Checkout records the method that ran; Checked
 * makes variant1 throw an unchecked exception and declares a checked one on variant2. The second
 * test shows which failures fall back to baseline and which come back as the result.
 */
package com.apptimize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** runTest runs the variant method that the metadata assigns, else baseline. */
@RunWith(RobolectricTestRunner.class)
public class CodeBlockTestsTest extends SdkFixture {
    public static class Checkout extends ApptimizeTest {
        String ran;

        @Override
        public void baseline() {
            ran = "baseline";
        }

        public void variant1() {
            ran = "variant1";
        }
    }

    public static class Checked extends Checkout {
        @Override
        public void variant1() throws RuntimeException {
            throw new IllegalStateException();
        }

        public void variant2() throws Exception {
            ran = "variant2";
        }
    }

    @Test
    public void theAssignedVariantRuns() {
        Checkout test = new Checkout();
        // A null result means nothing was thrown.
        assertNull(sdk.runTest("checkout", test));
        assertEquals("variant1", test.ran);
    }

    @Test
    public void unknownTestsAndCheckedExceptionsRunBaselineAndRuntimeExceptionsAreReturned() {
        Checkout unknown = new Checkout();
        assertNull(sdk.runTest("nosuch", unknown));
        assertEquals("baseline", unknown.ran);
        Checked checked = new Checked();
        // variant2 only declares a checked exception and never throws, yet baseline runs in its
        // place.
        assertNull(sdk.runNamedTest(checked, "checkout", "variant2"));
        assertEquals("baseline", checked.ran);
        // The runtime exception from variant1 is returned to the caller, not thrown.
        assertSame(IllegalStateException.class, sdk.runTest("checkout", new Checked()).getClass());
    }
}
