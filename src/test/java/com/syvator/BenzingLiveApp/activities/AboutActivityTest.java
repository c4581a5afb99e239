/*
 * Starts AboutActivity under Robolectric, collects the text of every TextView in its view tree,
 * and checks that the app name and the version line are among them.
 */
package com.syvator.BenzingLiveApp.activities;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syvator.BenzingLiveApp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {

    @Test
    public void showsNameAndVersion() {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();

        List<String> texts = new ArrayList<>();
        collectTexts(about.findViewById(android.R.id.content), texts);
        assertTrue(texts.toString(), texts.contains(about.getString(R.string.app_name)));
        // Depends on both the about_version wording and the build's version name.
        assertTrue(texts.toString(), texts.contains("Version 1.0"));
    }

    /**
     * Depth-first walk that keeps layout order; buttons and other TextView subclasses count as
     * texts too.
     */
    private static void collectTexts(View view, List<String> texts) {
        if (view instanceof TextView)
            texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
    }
}
