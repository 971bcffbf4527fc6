/*
 * Shared base for the SDK tests. The class hooks write METADATA to a temporary file and serve it
 * from one local MetadataServer. Each test gets a fresh setup against that server and a disable
 * afterwards. Subclasses use sdk and server, and await polls for work done on the SDK's own
 * threads.
 */
package com.apptimize;

import static org.junit.Assert.assertTrue;

import com.apptimize.stub.MetadataServer;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.RuntimeEnvironment;

/** Starts the SDK against the stand-in server, which serves a small metadata document, and stops it after each test. */
public abstract class SdkFixture {
    // the blank key lists the versions that enable the state cache: the app key (blank) among them; no settings, so the
    // session keeps the defaults' names to fetch with (with the blank keys a document gives names or intervals, not both)
    static final String METADATA = "{'': [''], 'experiments': ["
            + "{'id': 101, 'variant': 1002, 'tests': {'checkout': 'variant1'}, 'variables': {'greeting': {'value': 'Hi'},"
            + " 'retries': {'value': 5}, 'theme': {'value': 'dark', 'subtype': 'color'}}},"
            + "{'variables': {'banner': {'value': 'blue'}}}]}";
    /**
     * Static because one server serves every test of a class, so its received list grows across
     * them.
     */
    static MetadataServer server;
    ApptimizeManager sdk;

    @BeforeClass
    public static void serve() throws Exception {
        Path file = Files.createTempFile("metadata", ".json");
        // The single quotes in METADATA only make it easier to write in Java; they become double
        // quotes to form valid JSON.
        Files.writeString(file, METADATA.replace('\'', '"'));
        server = new MetadataServer(file);
    }

    @AfterClass
    public static void close() {
        server.close();
    }

    @Before
    public void start() throws Exception {
        Apptimize.setup(RuntimeEnvironment.getApplication(), "app-key", new ApptimizeOptions().setServerUrl(server.url()), new Properties());
        sdk = Apptimize.getInstance();
        // Setup returns before the metadata is applied; waiting for the checkout variable makes
        // every test start with the experiments loaded.
        await(() -> sdk.getStore().getVariable("checkout") != null);
    }

    @After
    public void stop() {
        Apptimize.disable();
    }

    /**
     * Polls every 10 ms for up to 500 tries, about 5 seconds, then asserts once more, so a timeout
     * fails the test instead of passing silently.
     */
    static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }
}
