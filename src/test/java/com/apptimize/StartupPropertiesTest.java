/*
 * Calls the static property readers of ApptimizeManager directly, and the validation that
 * Apptimize.setup runs. Every reader looks up the same key, so one value feeds the text, interval
 * and flag readers at once and shows how each one parses it.
 */
package com.apptimize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import java.util.Properties;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** What the start-up properties give (every key the code names is blank, so one key "" carries them all). */
@RunWith(RobolectricTestRunner.class)
public class StartupPropertiesTest {
    @Test
    public void propertiesAreTrimmedAndIntervalsFlooredAt3000() {
        Properties p = new Properties();
        p.setProperty("", " 1000 ");
        // A Properties whose only key is blank passes validation; the getters then read the value
        // trimmed.
        ApptimizeManager.validateProperties(p);
        assertEquals("1000", ApptimizeManager.getRawValue(p));
        assertEquals("1000", ApptimizeManager.getEnvironment(p));
        assertEquals("1000", ApptimizeManager.getRegion(p));
        // 1000 is below the floor, so both interval readers give 3000; 9000 is above it and is
        // kept as it is.
        assertEquals(Long.valueOf(3000), ApptimizeManager.getSyncInterval(p));
        assertEquals(Long.valueOf(3000), ApptimizeManager.getBackgroundSyncInterval(p));
        // The flag and both boolean readers give false for the text 1000.
        assertEquals(Boolean.FALSE, ApptimizeManager.getOptionalFlag(p));
        assertFalse(ApptimizeManager.isDebugEnabled(p) || ApptimizeManager.isOfflineEnabled(p));
        p.setProperty("", "9000");
        assertEquals(Long.valueOf(9000), ApptimizeManager.getSyncInterval(p));
        // A missing key gives null, not the floor.
        assertNull(ApptimizeManager.getSyncInterval(new Properties()));
    }

    @Test
    public void unknownKeysAndBadIntervalsAreRefused() {
        Properties unknown = new Properties();
        unknown.setProperty("region", "eu");
        assertThrows(InvalidPropertyException.class, () -> Apptimize.setup(RuntimeEnvironment.getApplication(), "app-key",
                new ApptimizeOptions().setServerUrl("http://127.0.0.1:1/"), unknown));
        // A refused setup leaves no instance behind.
        assertNull(Apptimize.getInstance());
        Properties bad = new Properties();
        bad.setProperty("", "soon");
        // The interval reader itself throws InvalidPropertyException for text that is not a
        // number.
        assertThrows(InvalidPropertyException.class, () -> ApptimizeManager.getSyncInterval(bad));
    }
}
