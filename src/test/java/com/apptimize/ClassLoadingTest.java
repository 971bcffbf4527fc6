/*
 * Loads every compiled class of the com.apptimize package with initialisation, collecting each
 * failure so that every static initialiser that throws is reported together rather than only the
 * first one.
 */
package com.apptimize;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ClassLoadingTest {
    @Test
    public void everyClassOfThePackageLoadsWithItsStaticInitialiser() throws Exception {
        File dir = new File("target/classes/com/apptimize");
        List<String> failures = new ArrayList<>();
        int loaded = 0;
        for (String file : dir.list()) {
            if (!file.endsWith(".class")) {
                continue;
            }
            // Strips the six characters of ".class" to get the binary name; nested classes keep
            // their $ form, which Class.forName accepts.
            String name = "com.apptimize." + file.substring(0, file.length() - 6);
            try {
                Class.forName(name, true, getClass().getClassLoader());
                loaded++;
            } catch (Throwable t) {
                failures.add(name + ": " + t);
            }
        }
        assertTrue(failures.toString(), failures.isEmpty());
        assertTrue(loaded > 0);
    }
}
