package com.apptimize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J9: the stand-in's document, downloaded at the start, becomes the engine's tests, variables and settings. */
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
        assertNull(engine.getVariable("banner").experimentId);
        assertEquals(Long.valueOf(600000), engine.getSettings().getForegroundIntervalMs());
        assertNull(engine.getSettings().getEventNames());
    }
}
