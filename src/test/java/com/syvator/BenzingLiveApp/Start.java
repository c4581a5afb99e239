/*
 * Runs the Launch test through JUnit from a plain main method, so the app starts under Robolectric
 * without a device. Launch builds MainActivity, takes the activity it started and builds that one
 * with the same intent. It then draws that activity's window into a bitmap and saves it as PNG.
 * Failures print their traces and decide the exit code.
 */
package com.syvator.BenzingLiveApp;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.google.firebase.FirebaseApp;
import com.syvator.BenzingLiveApp.activities.MainActivity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start here: MainActivity launched under Robolectric, the Android host. It prints which
 * screen MainActivity opened and saves a picture of that screen under target/.
 */
public class Start {

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(Launch.class);
        result.getFailures().forEach(failure -> System.out.println(failure.getTrace()));
        // Exit code 0 only when every test passed and 1 otherwise, so a calling script can check
        // the run.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public static class Launch {

        @Test
        public void launch() throws Exception {
            // What FirebaseInitProvider does on a device.
            FirebaseApp.initializeApp(RuntimeEnvironment.getApplication());

            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            // If MainActivity started nothing, next is null and the test fails with an exception
            // on the next line.
            Intent next = shadowOf(main).getNextStartedActivity();
            // The class is looked up by the name in the intent's component and must be an
            // Activity, or asSubclass throws.
            Activity screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                    .asSubclass(Activity.class), next).setup().get();

            View view = screen.getWindow().getDecorView();
            Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
            view.draw(new Canvas(bitmap));
            String file = "target/" + screen.getClass().getSimpleName() + ".png";
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("MainActivity opened " + screen.getClass().getSimpleName() + ", picture: " + file);
        }
    }
}
