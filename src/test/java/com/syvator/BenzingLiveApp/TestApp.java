package com.syvator.BenzingLiveApp;

import android.os.Looper;

import com.google.firebase.FirebaseApp;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.reflect.Field;
import java.net.Socket;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Test helper: a fresh ApplicationController for each test (Robolectric keeps the app's statics
 * across the tests of one sandbox) and Firebase initialized as a device does it, waiting for the
 * app's AsyncTasks, and the ticker service stand-in's request log.
 */
public class TestApp {

    public static void reset() throws Exception {
        awaitStub();
        Field instance = ApplicationController.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        FirebaseApp.clearInstancesForTest();
        FirebaseApp.initializeApp(RuntimeEnvironment.getApplication());
    }

    private static boolean stubUp;

    /** Maven starts the ticker service stand-in just before the tests: waits until it listens. */
    private static void awaitStub() throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!stubUp && System.currentTimeMillis() < end) {
            try (Socket socket = new Socket(URI.create(Preferences.SERVICE_ENDPOINT).getHost(), 443)) {
                stubUp = true;
            } catch (IOException e) {
                Thread.sleep(200);
            }
        }
    }

    /** The stand-in's lines (host action uname status) so far. */
    public static List<String> stubLog() {
        try {
            return Files.readAllLines(Path.of("target/stub.log"));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static String lastStubLine() {
        List<String> lines = stubLog();
        return lines.isEmpty() ? "" : lines.get(lines.size() - 1);
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("condition not reached in time", condition.getAsBoolean());
    }
}
