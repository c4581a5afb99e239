/*
 * Opens LoginActivity and AboutActivity under Robolectric and checks that their tintable image
 * controls carry a colour filter that follows the pressed state. assertTint compares the view's
 * filter with SRC_ATOP filters built from the two expected colours, so a change of blend mode
 * fails the test as well as a change of colour.
 */
package com.syvator.BenzingLiveApp.csslib;

import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.widget.ImageView;

import com.syvator.BenzingLiveApp.R;
import com.syvator.BenzingLiveApp.TestApp;
import com.syvator.BenzingLiveApp.activities.AboutActivity;
import com.syvator.BenzingLiveApp.activities.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

/** The tinted controls as the app's layouts use them, with the colour state list tint_control. */
@RunWith(RobolectricTestRunner.class)
public class TintableControlsTest {

    private static void assertTint(ImageView view) {
        int normal = view.getContext().getColor(R.color.primary_color);
        int pressed = view.getContext().getColor(R.color.accent_color);

        assertEquals(new PorterDuffColorFilter(normal, PorterDuff.Mode.SRC_ATOP), view.getColorFilter());
        view.setPressed(true);
        assertEquals(new PorterDuffColorFilter(pressed, PorterDuff.Mode.SRC_ATOP), view.getColorFilter());
        // Releasing checks that the filter switches back as well, rather than staying on the
        // pressed colour.
        view.setPressed(false);
        assertEquals(new PorterDuffColorFilter(normal, PorterDuff.Mode.SRC_ATOP), view.getColorFilter());
    }

    @Test
    public void loginInfoButtonTakesTheColourOfItsState() throws Exception {
        // LoginActivity is built only after TestApp.reset, as in the login tests.
        TestApp.reset();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();

        assertTint((TintableImageButton) login.findViewById(R.id.btnInfo));
    }

    @Test
    public void aboutIconTakesTheColourOfItsState() {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();

        assertTint((TintableImageView) about.findViewById(R.id.ivAppIcon));
    }
}
