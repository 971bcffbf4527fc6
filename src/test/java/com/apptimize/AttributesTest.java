/*
 * Exercises the SDK's user attributes through SdkFixture's sdk: setting single and bulk values,
 * reading them by name or by scope, removing a whole scope, and how the views handed to readers
 * behave when the attributes change.
 */
package com.apptimize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Collections;
import java.util.Iterator;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** User attributes round-trip per scope and removal clears a scope. */
@RunWith(RobolectricTestRunner.class)
public class AttributesTest extends SdkFixture {
    @Test
    public void attributesRoundTripAndRemovalClearsTheScope() {
        sdk.setAttribute(AttributeScope.DEFAULT, "plan", "gold");
        sdk.setAttributes(AttributeScope.DEFAULT, Collections.<String, Object>singletonMap("age", 30));
        assertEquals("gold", sdk.getAttribute("plan"));
        assertEquals(30, sdk.readAttribute(AttributeScope.DEFAULT, "age"));
        // Two entries: the one-entry map is added to the DEFAULT scope next to "plan" instead of
        // replacing it.
        assertEquals(2, sdk.getAttributes(AttributeScope.DEFAULT).size());
        sdk.removeAttribute(AttributeScope.DEFAULT);
        assertTrue(sdk.getAttributes(AttributeScope.DEFAULT).isEmpty());
    }

    @Test
    public void removingAnEmptyScopeChangesNothing() {
        sdk.removeAttribute(AttributeScope.DEFAULT);
        Map<String, Object> view = sdk.getStore().attributes.getView();
        sdk.removeAttribute(AttributeScope.DEFAULT);
        // assertSame: removing an already empty scope keeps the very same view object, so nothing
        // was rebuilt.
        assertSame(view, sdk.getStore().attributes.getView());
    }

    @Test
    public void aViewBeingReadIsNotChangedUnderItsReader() {
        sdk.setAttribute(AttributeScope.DEFAULT, "plan", "gold");
        Iterator<Map.Entry<String, Object>> reading = sdk.getStore().attributes.getView().entrySet().iterator();
        sdk.setAttribute(AttributeScope.DEFAULT, "age", 30);
        // The iterator was taken before the second set and still yields the first entry, so a set
        // builds a new view instead of changing the one being read.
        assertEquals("gold", reading.next().getValue());
    }
}
