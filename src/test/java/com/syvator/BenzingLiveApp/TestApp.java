package com.syvator.BenzingLiveApp;

import android.os.Looper;

import org.robolectric.shadows.ShadowLooper;

import org.robolectric.RuntimeEnvironment;

import com.google.firebase.FirebaseApp;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.reflect.Field;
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
        Field instance = ApplicationController.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        FirebaseApp.clearInstancesForTest();
        FirebaseApp.initializeApp(RuntimeEnvironment.getApplication());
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
