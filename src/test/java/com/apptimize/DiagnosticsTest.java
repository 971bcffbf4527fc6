/*
 * Unit checks on diagnostics pieces that need no SDK start: the watchdog thread's stop and
 * restart, what EncodingUtils returns, and how log messages are routed by level through the
 * interceptor, Log and StateCache. watchdogThreads is also used by ActivityLifecycleTest to find
 * the watchdog threads started after a snapshot. tearDown clears the static interceptor so that it
 * cannot swallow the logs of later tests.
 */
package com.apptimize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.FileNotFoundException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/** The watchdog's stop and restart, encoding utilities, logging control. */
@RunWith(RobolectricTestRunner.class)
public class DiagnosticsTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        Apptimize.logInterceptor = null;
    }

    private static List<ShadowLog.LogItem> logs(String tag) {
        return ShadowLog.getLogsForTag(tag);
    }

    /**
     * Scans every live thread; passing an earlier snapshot as except leaves only the watchdog
     * threads started since, so threads left over from other tests do not count.
     */
    static List<Thread> watchdogThreads(List<Thread> except) {
        List<Thread> out = new ArrayList<>();
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t instanceof WatchdogThread && t.isAlive() && !except.contains(t)) {
                out.add(t);
            }
        }
        return out;
    }

    // onEvent stops the worker and its thread ends; onActivityEvent starts a new one.
    @Test
    public void stoppedWatchdogThreadEndsAndActivityEventRestartsIt() throws InterruptedException {
        List<Thread> earlier = watchdogThreads(Collections.<Thread>emptyList());
        // Constructing the watchdog starts its thread, which the next line picks out.
        StackTraceWatchdog watchdog = new StackTraceWatchdog(new CoreProvider().getValue(), null);
        Thread first = watchdogThreads(earlier).get(0);
        watchdog.onEvent();
        first.join(2000);
        assertFalse(first.isAlive());
        // The activity event starts a new worker; its thread is captured before the second onEvent
        // stops it.
        watchdog.onActivityEvent(null);
        List<Thread> restarted = watchdogThreads(earlier);
        watchdog.onEvent();
        assertEquals(1, restarted.size());
        restarted.get(0).join(2000);
        // Empty: the restarted thread has ended too, and no other new watchdog thread is alive.
        assertTrue(watchdogThreads(earlier).isEmpty());
    }

    // What the code computes with its blank names (charset, format, algorithms).
    @Test
    public void encodingUtilsWorkAsWritten() throws Exception {
        byte[] data = new byte[10000];
        Arrays.fill(data, (byte) 7);
        // 10000 bytes of 7 must come back from readStream unchanged and complete.
        assertTrue(Arrays.equals(data, EncodingUtils.readStream(new ByteArrayInputStream(data))));
        try {
            EncodingUtils.compressString("x");
            fail();
        } catch (UnsupportedEncodingException expected) {
        }
        assertEquals("", EncodingUtils.toHex(new byte[]{1, 2}));
        assertEquals("", EncodingUtils.encrypt("x"));
        assertEquals("", EncodingUtils.hashSortedStrings(Arrays.asList("a"), null, null, null));
        // A double and a long of equal value give the same checksum, so numbers are compared by
        // value across their types.
        assertEquals(EncodingUtils.checksum(1.0), EncodingUtils.checksum(1L));
        assertNotEquals(EncodingUtils.checksum("a"), EncodingUtils.checksum("b"));
    }

    // Checksums of collections and maps do not depend on their order.
    @Test
    public void checksumsDoNotDependOnOrder() {
        // Lists that hold the same elements give the same checksum in either order, while a
        // different element changes it.
        assertEquals(EncodingUtils.checksum(Arrays.asList("a", "b")), EncodingUtils.checksum(Arrays.asList("b", "a")));
        assertNotEquals(EncodingUtils.checksum(Arrays.asList("a", "b")), EncodingUtils.checksum(Arrays.asList("a", "c")));
        Map<String, Object> ab = new LinkedHashMap<>();
        ab.put("a", 1);
        ab.put("b", Arrays.asList("x", "y"));
        Map<String, Object> ba = new LinkedHashMap<>();
        ba.put("b", Arrays.asList("y", "x"));
        ba.put("a", 1.0);
        // Key order, element order inside the nested lists, and 1 versus 1.0 all leave the
        // checksum unchanged; changing the value of a to 2 does change it.
        assertEquals(EncodingUtils.checksum(ab), EncodingUtils.checksum(ba));
        ba.put("a", 2);
        assertNotEquals(EncodingUtils.checksum(ab), EncodingUtils.checksum(ba));
    }

    // The interceptor sees VERBOSE first; LogReporter logs verbose; StateCache.log picks the Logger method by level.
    @Test
    public void logMessagesAreRoutedByLevel() {
        List<ApptimizeOptions.LogLevel> seen = new ArrayList<>();
        // Returning false lets the message go on to Log after the interceptor has recorded its
        // level.
        Apptimize.logInterceptor = (level, tag, msg) -> {
            seen.add(level);
            return false;
        };
        new Flusher().flush();
        assertEquals(Collections.singletonList(ApptimizeOptions.LogLevel.VERBOSE), seen);
        assertEquals(Log.WARN, logs(Apptimize.TAG).get(0).type);

        ServiceFactory.create().call();
        List<ShadowLog.LogItem> blankTag = logs("");
        assertEquals(Log.VERBOSE, blankTag.get(blankTag.size() - 1).type);

        StateCache cache = new StateCache(context, new CoreProvider().getValue(), false, false);
        List<Integer> types = new ArrayList<>();
        // Each level is logged once under tag T, and log answers true for every one of them.
        for (ApptimizeOptions.LogLevel level : ApptimizeOptions.LogLevel.values()) {
            assertTrue(cache.log(level, "T", "m"));
        }
        for (ShadowLog.LogItem item : logs("T")) {
            types.add(item.type);
        }
        // One item per level, in the order of values(), so each level maps to the Log type at its
        // position.
        assertEquals(Arrays.asList(Log.DEBUG, Log.INFO, Log.WARN, Log.ERROR, Log.ASSERT), types);
    }

    // An interceptor that answers true swallows the message and the task stops there.
    @Test
    public void interceptorAnsweringTrueSwallowsTheMessage() {
        // Cleared again by tearDown, so it swallows only this test's messages.
        Apptimize.logInterceptor = (level, tag, msg) -> true;
        new Flusher().flush();
        assertTrue(logs(Apptimize.TAG).isEmpty());
    }
}
